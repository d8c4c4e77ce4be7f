/*
 * Keeps each game's statistics and optional saved game state in one SQLite table, games_v4, with
 * one row per game id. store captures a snapshot from GamePlay, lets its statistics fill their own
 * columns, and then updates or inserts the row. load reads the row back, hands the cursor to the
 * statistics, and restores the snapshot text. backupSave and backupRestore move every row through
 * a stream as big-endian 4-byte integers followed by length-prefixed state text. DatabaseHelper
 * builds the table and copies rows from the three older table layouts into it when the database
 * version rises.
 */
package com.telsafen.android.solitaires;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Storage
{
	static final String DATABASE_NAME = "games.db";
	/**
	 * When this rises, SQLiteOpenHelper calls onUpgrade with the old number, and onUpgrade copies
	 * rows from the matching older table.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * onCreate builds TABLE_NAME_V4, while reads and writes use this name, so the two must stay
	 * equal.
	 */
	private static final String CURRENT_TABLE_NAME = "games_v4";
	
	private static final String TABLE_NAME_V1 = "games";
	private static final String TABLE_NAME_V2 = "games_v2";
	private static final String TABLE_NAME_V3 = "games_v3";
	private static final String TABLE_NAME_V4 = "games_v4";

	private static final String GAME_ID = "game_id";
	private static final String _ID = "id";
	private static final String STORED = "stored";
	private static final String STORED_VERSION = "stored_version";
	private static final String IS_STORED = "is_stored";
	
	public static final String WINS = "wins";
	public static final String LOSSES = "losses";
	public static final String BEST_TIME = "best_time";
	public static final String AVERAGE_TIME = "average_time";
	public static final String AVERAGE_COUNT = "average_count";
	public static final String CURRENT_SERIES = "series";
	public static final String BEST_SERIES = "best_series";
	
	/** Runs DatabaseHelper's upgrade on a games.db that another helper opened first. */
	public static void upgrade(SQLiteDatabase db, int oldVersion) {
		// The null context is enough because onUpgrade and onCreate touch only the db passed in,
		// and the newVersion argument is not read.
		new DatabaseHelper(null).onUpgrade(db, oldVersion, DATABASE_VERSION);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION); 
		} 
		
		@Override public void onCreate(SQLiteDatabase db) 
		{
			// No code here puts the id column, so SQLite assigns it on each insert as an INTEGER
			// PRIMARY KEY.
			String create_command = "CREATE TABLE " + TABLE_NAME_V4 + " (" + 
					_ID+ " INTEGER PRIMARY KEY, " + GAME_ID + " INTEGER, " +  
					WINS + " INTEGER, " + LOSSES + " INTEGER, " + BEST_TIME + " INTEGER, " +
					CURRENT_SERIES + " INTEGER, " + BEST_SERIES + " INTEGER, " + 
					AVERAGE_TIME + " INTEGER, " + AVERAGE_COUNT + " INTEGER, " + 
					IS_STORED + " INTEGER, " +STORED_VERSION+" INTEGER, " + STORED + " TEXT);";
			
			db.execSQL(create_command); 
		}

		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// The new table is created first so that the inserts below have a target, and the old
			// tables are dropped only after copying.
			onCreate(db);				
			
			Cursor cursor = null;
			// Versions 0 and 1 share the oldest table layout.
			switch(oldVersion) {
			case 0: 
			case 1: 
				try {
					cursor = db.query(TABLE_NAME_V1, null, null, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// The int_value slots follow this array: [1] is wins, [2] is losses
							// and [4] is is_stored.
							String[] int_column = {GAME_ID, WINS, LOSSES, BEST_TIME, IS_STORED};
							int[] int_index = new int[int_column.length];
							int[] int_value = new int[int_column.length];
							
							// Column positions are looked up once before the row loop, and a
							// missing column throws IllegalArgumentException, which the catch
							// below takes.
							for (int i = 0; i < int_column.length; i++) 
								int_index[i] = cursor.getColumnIndexOrThrow(int_column[i]);

							int stored_index = cursor.getColumnIndexOrThrow(STORED);
														
							ContentValues values = new ContentValues();
							do {
								values.clear();
								
								for (int i = 0; i < int_column.length; i++) {
									int_value[i] = cursor.getInt(int_index[i]);
									values.put(int_column[i], Integer.valueOf(int_value[i]));
								}
								
								values.put(AVERAGE_TIME, 0);
								values.put(AVERAGE_COUNT, 0);
								
								// The oldest table has no series columns, so a game with no losses
								// gets both series set to its wins. For example, 5 wins and 0
								// losses gives 5/5, while 5 wins and 2 losses gives 0/0.
								if (int_value[2] == 0) {
									values.put(CURRENT_SERIES, int_value[1]);
									values.put(BEST_SERIES, int_value[1]);
								} else {
									values.put(CURRENT_SERIES, 0);
									values.put(BEST_SERIES, 0);
								}
								
								// State text is copied only when the row was marked stored;
								// otherwise an empty string goes in.
								if (int_value[4] == 0)
									values.put(STORED, "");
								else {
									values.put(STORED, cursor.getString(stored_index));
								}
								
								// Migrated state is marked version 1, while store writes 3.
								values.put(STORED_VERSION, 1);
								
								db.insert(CURRENT_TABLE_NAME, null, values);
								
							} while ( cursor.moveToNext());								
						}
						cursor.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 2:
				try {
					cursor = db.query(TABLE_NAME_V2, null, null, null, null, null, null);
					if (cursor != null)	{
						if (cursor.moveToFirst()) {
							// After the inner loop, value holds the last column read, IS_STORED,
							// which decides below whether the state text is copied.
							String[] int_column = {GAME_ID, WINS, LOSSES, BEST_TIME, CURRENT_SERIES, BEST_SERIES, IS_STORED};
							int value = 0;
							ContentValues values = new ContentValues();
							do {
								values.clear();
								for ( String column : int_column) {
									int index = cursor.getColumnIndexOrThrow(column);
									values.put(column, Integer.valueOf(value = cursor.getInt(index)));
								}
								
								values.put(AVERAGE_TIME, 0);
								values.put(AVERAGE_COUNT, 0);

								if (value == 0)
									values.put(STORED,  "");
								else {
									int index = cursor.getColumnIndexOrThrow(STORED);									
									values.put(STORED, cursor.getString(index));
								}
								
								values.put(STORED_VERSION, 1);
								
								db.insert(CURRENT_TABLE_NAME, null, values);
								
							} while ( cursor.moveToNext());								
						}
						cursor.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case 3:
				try {
					cursor = db.query(TABLE_NAME_V3, null, null, null, null, null, null);
					if (cursor != null) {
						// getColumnIndex returns -1 for a column that is absent, so only the
						// columns present are copied. Values are read as strings, and the INTEGER
						// column affinity of games_v4 converts numeric text back to integers.
						String[] column = {GAME_ID, WINS, LOSSES, BEST_TIME, CURRENT_SERIES, BEST_SERIES, AVERAGE_TIME, AVERAGE_COUNT, IS_STORED, STORED_VERSION, STORED};
						ContentValues values = new ContentValues();
						// A fresh cursor sits before the first row, so moveToNext reaches row one,
						// and an empty table skips the loop.
						while (cursor.moveToNext()) {
							// A column games_v3 lacks keeps the value the older versions get.
							values.clear();
							values.put(AVERAGE_TIME, 0);
							values.put(AVERAGE_COUNT, 0);
							values.put(STORED_VERSION, 1);
							for (String name : column) {
								int index = cursor.getColumnIndex(name);
								if (index >= 0)
									values.put(name, cursor.getString(index));
							}
							db.insert(CURRENT_TABLE_NAME, null, values);
						}
						cursor.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// These drops run for every oldVersion once the switch ends, whether or not the copy
			// succeeded, and IF EXISTS keeps them from failing on a table that never existed.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_V1);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_V2);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_V3);
		} 		
	}
	
	/**
	 * The snapshot is taken before the database opens. If capture fails, stored_data stays null
	 * and the row is still written with statistics and IS_STORED false.
	 */
	public static void store(GamePlay game, boolean store_state)
	{
		int game_id = game.getGameInfo().getId();
		Context context = game.getActivity();
		String stored_data = null;
		
		try {
			if ( store_state )
				stored_data = storeGameState(game);
			else
				deleteOldGameFiles(game);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try	{
			SQLiteDatabase database = dbHelper.getWritableDatabase();
				
			ContentValues values = new ContentValues();
			values.put(GAME_ID, game_id);
			// Statistics decides which of its columns it puts into values.
			game.mStatistics.getContentValues(values);
			// Rows written here carry state version 3.
			values.put(STORED_VERSION, 3);
			
			if (stored_data == null) {
				values.put(IS_STORED, false);
				values.put(STORED, "");				
			} else {
				values.put(IS_STORED, true);
				values.put(STORED, stored_data);				
			}
			
			// The selection concatenates the integer id, giving for example "game_id=7". An
			// existing row is updated in place; otherwise a new row is inserted.
			String rule = GAME_ID + '=' + game_id;
			Cursor cursor = database.query(CURRENT_TABLE_NAME, null, rule, null, null, null, null);
			if (cursor != null)	{
				if ( cursor.moveToFirst()) {
					cursor.close();
					database.update(CURRENT_TABLE_NAME, values, rule, null);
					return;
				} else
					cursor.close();
			} 
	      
			database.insert(CURRENT_TABLE_NAME, null, values);			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This runs on the early return after update as well.
			dbHelper.close();
		}		
	}
	
	/**
	 * Deletes game<id>.data and game<id>.v1 from the app's private files; game 12 gives
	 * game12.data and game12.v1.
	 */
	private static void deleteOldGameFiles(GamePlay game)
	{
		
		try {
			final String[] EXT = {".data", ".v1"};
			StringBuilder builder = new StringBuilder();
			
			Context context = game.getActivity();
			int game_id = game.getGameInfo().getId();			
			for ( String ext : EXT) {
				builder.setLength(0);
				builder.append("game");
				builder.append(game_id);
				builder.append(ext);
				// Each deletion has its own guard, so a failure on one extension still lets the
				// other be tried.
				try {
					context.deleteFile(builder.toString());
				} catch (Exception ex) {
					ex.printStackTrace();					
				}
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Returns the snapshot text, or null when any exception or OutOfMemoryError occurs; the old
	 * files are removed first either way.
	 */
	private static String storeGameState(GamePlay game)
	{
		deleteOldGameFiles(game);

		try	{
			return game.getSnapshotV2();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		

		return null;
	}
	
	public static boolean load(GamePlay game)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(game.getActivity());
		String stored_data = null;
		int stored_version = 1;
		try	{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query(CURRENT_TABLE_NAME, null, GAME_ID+"="+game.getGameInfo().getId(), null, null, null, null); 
			if (cursor != null)	{
				if ( cursor.moveToFirst()) {					
					try	{
						// Statistics are loaded before the state columns, so an
						// IllegalArgumentException from a missing state column leaves the
						// statistics loaded, and the cursor is still closed below.
						game.mStatistics.load(cursor);
						
						if (cursor.getInt(cursor.getColumnIndexOrThrow(IS_STORED)) != 0) {
							stored_data = cursor.getString(cursor.getColumnIndexOrThrow(STORED));
							stored_version = cursor.getInt(cursor.getColumnIndexOrThrow(STORED_VERSION));
						}
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}
				cursor.close();
			} 
	      
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}		

		// Returns true only when non-empty state text was found and restored.
		if (stored_data != null && stored_data.length() > 0) {
			// Restore runs after the helper is closed, and anything it throws is not caught here.
			game.restoreSnapshotV2(stored_data);
			return true;
		} 
		
		return false;
	}
	
	public static void deleteGameData(Context context, int game_id)
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try	{
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// The whole row goes, statistics included, not only the saved state.
			database.delete(CURRENT_TABLE_NAME, GAME_ID + "=" + game_id, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}
	
	/**
	 * Each row becomes seven 4-byte integers in int_column order, then a 4-byte length and that
	 * many state bytes. A row with nothing stored gets a length of 0 and no bytes.
	 */
	public static void backupSave(Context context, OutputStream stream) throws IOException
	{
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		Cursor cursor = null;
		try	{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query(CURRENT_TABLE_NAME, null, null, null, null, null, null); 
			if (cursor != null)	{
				if ( cursor.moveToFirst())	{
					String[] int_column = {GAME_ID, WINS, LOSSES, BEST_TIME, CURRENT_SERIES, BEST_SERIES, STORED_VERSION};
					int[] int_index = new int[int_column.length];
					
					for (int i = 0; i < int_column.length; i++) 
						int_index[i] = cursor.getColumnIndexOrThrow(int_column[i]);

					byte[] int_data = new byte[4];
					int is_stored_index = cursor.getColumnIndexOrThrow(IS_STORED);
					int stored_index = cursor.getColumnIndexOrThrow(STORED);
					
					do {
						for (int i = 0; i < int_column.length; i++)	{
							int value = cursor.getInt(int_index[i]);
							// Most significant byte first: 300 is written as 00 00 01 2C.
							int_data[0] = (byte)((value >> 24) & 0xFF);
							int_data[1] = (byte)((value >> 16) & 0xFF);
							int_data[2] = (byte)((value >> 8) & 0xFF);
							int_data[3] = (byte)(value & 0xFF);
							stream.write(int_data);
						}
						
						if (cursor.getInt(is_stored_index) == 0) {
							int_data[3] = 0;
							int_data[2] = 0;
							int_data[1] = 0;
							int_data[0] = 0;
							
							stream.write(int_data);
						} else {
							// The length counts bytes from getBytes with the platform default
							// charset, not characters; backupRestore decodes them with the same
							// default through new String.
							byte[] data = cursor.getString(stored_index).getBytes();
							int_data[0] = (byte)((data.length >> 24) & 0xFF);
							int_data[1] = (byte)((data.length >> 16) & 0xFF);
							int_data[2] = (byte)((data.length >> 8) & 0xFF);
							int_data[3] = (byte)(data.length & 0xFF);
							
							stream.write(int_data);
							stream.write(data);
						}
						
					} while ( cursor.moveToNext());								
				}
			} 	      
		} catch (RuntimeException ex) {
			// A write error goes to the caller, so a cut backup is not taken as made.
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}		
	}
	
	/**
	 * Replaces all rows. The field order must match backupSave. Streams with version below 2 lack
	 * the state-version int, so their rows get version 1. False when the stream fails or ends
	 * early; the old rows are then kept.
	 */
	public static boolean backupRestore(Context context, InputStream input, byte version)
	{
		boolean is_ok = false;
		DataInputStream stream = new DataInputStream(input);
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = null;
		try	{
			database = dbHelper.getWritableDatabase();
			// The delete and the inserts commit only if setTransactionSuccessful is reached.
			// endTransaction in finally otherwise rolls them back.
			database.beginTransaction();
			database.delete(CURRENT_TABLE_NAME, null, null);

			String[] int_column = {GAME_ID, WINS, LOSSES, BEST_TIME, CURRENT_SERIES, BEST_SERIES}; 
			ContentValues values = new ContentValues();
			byte[] int_data = new byte[4];
			// The loop runs while available reports bytes, and a record cut short makes readFully
			// throw EOFException, which ends the restore without committing.
			while(stream.available() > 0) {
				values.clear();
				
				for (String column : int_column) {
					stream.readFully(int_data);
					int value = 0;
					for (int i = 0; i < 4; i++)
						value = (value << 8) | (int_data[i] & 0xFF);
					
					values.put(column, Integer.valueOf(value));					
				}
				
				int stored_version;
				// The version argument describes the stream format, and only streams of version 2
				// or higher carry the per-row state-version integer.
				if (version >= 2) {
				  stream.readFully(int_data);
				  int value=0;
                  for (int i=0; i<4; i++)
	                 value = (value << 8) | (int_data[i]&0xFF);
                  stored_version = value;
				} else
					stored_version = 1;
				
				values.put(STORED_VERSION, stored_version);
								
				stream.readFully(int_data);
				int data_len=0;
                for (int i=0; i<4; i++)
                  data_len = (data_len << 8) | (int_data[i]&0xFF);

                boolean is_stored;
                String stored_data;
                
                // A length of 0 reads no further bytes and marks the row as not stored, matching
                // what backupSave writes for such rows.
                if (data_len == 0) {
                	is_stored = false;
                	stored_data = "";
                } else {
                	is_stored = true;
                	try	{
	                	// data_len comes from the stream, so a very large length can raise
	                	// OutOfMemoryError here; the row is then kept without state.
	                	byte[] data = new byte[data_len];
	                	stream.readFully(data);
	                	stored_data = new String(data);
                	} catch (OutOfMemoryError ex) {
                		is_stored = false;
                		stored_data = "";
                	}                	
                }
                
				// IS_STORED is written as 1 or 0, the values load and backupSave test against
				// zero.
				values.put(IS_STORED, is_stored?1:0);
				values.put(STORED, stored_data);

					
				database.insert(CURRENT_TABLE_NAME, null, values);				
			}
			database.setTransactionSuccessful();
			is_ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (database != null)
				database.endTransaction();
			dbHelper.close();
		}		
		return is_ok;
	}	
}
