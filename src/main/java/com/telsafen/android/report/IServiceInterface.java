/*
 * Carries five calls from a client to the report service across processes, with Stub on the
 * service side and Proxy on the client side. A client turns the service's IBinder into this
 * interface with asInterface. It gets the service object itself when both share a process, and a
 * Proxy otherwise. Proxy.call writes the interface token and at most one argument into a Parcel
 * and sends it. Stub.onTransact checks the token, reads the argument in the same order and runs
 * the matching method.
 */
package com.telsafen.android.report;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The report service's binder interface, as aidl would write it: the client tells the service its
 * process and what it shows, the service watches that process's log.
 */
public interface IServiceInterface extends IInterface {
	void Start(int pid) throws RemoteException;
	void Stop() throws RemoteException;
	void startGame(String gameTitle) throws RemoteException;
	void startDemo(String gameTitle) throws RemoteException;
	void startSelection() throws RemoteException;

	abstract class Stub extends Binder implements IServiceInterface {
		private static final String DESCRIPTOR = "com.telsafen.android.report.IServiceInterface";
		/**
		 * The codes must stay consecutive from FIRST_CALL_TRANSACTION, because the range check in
		 * onTransact and its default case depend on it.
		 */
		static final int TRANSACTION_Start = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_Stop = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startGame = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startDemo = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_startSelection = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object in the same process, else a proxy that calls through the binder. */
		public static IServiceInterface asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IServiceInterface)
				return (IServiceInterface) local;
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the range, such as the binder's own system calls, go to Binder's
			// handling.
			if (code < TRANSACTION_Start || code > TRANSACTION_startSelection)
				return super.onTransact(code, data, reply, flags);
			// Rejects a parcel whose token is not the DESCRIPTOR that Proxy.call writes first.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case TRANSACTION_Start: Start(data.readInt()); break;
				case TRANSACTION_Stop: Stop(); break;
				case TRANSACTION_startGame: startGame(data.readString()); break;
				case TRANSACTION_startDemo: startDemo(data.readString()); break;
				// After the range check, startSelection is the only code left for this case.
				default: startSelection(); break;
			}
			// Without this, the proxy's readException would not find the success marker it reads.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IServiceInterface {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Only Start sends the number, and only startGame and startDemo send the text; other
			 * calls carry just the token.
			 */
			private void call(int code, int number, String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (code == TRANSACTION_Start)
						data.writeInt(number);
					else if (code == TRANSACTION_startGame || code == TRANSACTION_startDemo)
						data.writeString(text);
					// Flags 0 make a two-way call that blocks until the service writes its reply.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool here, even when transact or readException
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override public void Start(int pid) throws RemoteException { call(TRANSACTION_Start, pid, null); }
			@Override public void Stop() throws RemoteException { call(TRANSACTION_Stop, 0, null); }
			@Override public void startGame(String title) throws RemoteException { call(TRANSACTION_startGame, 0, title); }
			@Override public void startDemo(String title) throws RemoteException { call(TRANSACTION_startDemo, 0, title); }
			@Override public void startSelection() throws RemoteException { call(TRANSACTION_startSelection, 0, null); }
		}
	}
}
