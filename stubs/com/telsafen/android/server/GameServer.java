// Stand-in for the app's server (BaseActivity.SERVERS, pointed here by the system property
// solitaires.servers): a local HTTPS server that keeps published custom games as files in a folder,
// <id>.xml with its code in <id>.code. POST /solitaires takes a command line and parameter lines, as
// BaseActivity.postDataSync sends them, and answers "OK" and values or "ERROR" and a message:
//   publish FILE           -> OK, id, code          (FILE is the game file in Base64)
//   republish ID CODE FILE -> OK
//   unpublish ID CODE      -> OK
//   catalog                -> OK, then "ID FILE" for each published game
// GET /win/<file> answers the puzzle file of that name in the folder's win folder, or 404.
// Its certificate is made by the JDK's keytool on the first start; start() makes the HTTPS
// connections of this JVM (the app runs in it under Robolectric) trust that certificate.
package com.telsafen.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GameServer {
	private static final char[] PASSWORD = "stand-in".toCharArray();
	private final File folder;
	private final HttpsServer server;
	private final SecureRandom random = new SecureRandom();

	private GameServer(File folder) throws IOException, GeneralSecurityException, InterruptedException {
		this.folder = folder;
		folder.mkdirs();
		File keys = new File(folder, "server.p12");
		if (!keys.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
					"-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(),
					"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, PASSWORD);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/solitaires", this::handle);
		server.createContext("/win/", this::puzzle);
		server.start();
	}

	/** Serves the games kept in folder until stop(). */
	public static GameServer start(File folder) throws IOException, GeneralSecurityException, InterruptedException {
		return new GameServer(folder);
	}

	public String getUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		String answer;
		try {
			answer = "OK\n" + answer(lines);
		} catch (IOException | RuntimeException e) {
			answer = "ERROR\n" + e.getMessage() + "\n";
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private void puzzle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/win/".length());
		File file = new File(new File(folder, "win"), name);
		boolean found = !name.contains("/") && !name.startsWith(".") && file.isFile();
		byte[] data = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private synchronized String answer(String[] lines) throws IOException {
		switch (lines[0]) {
			case "publish": {
				int id = 1;
				while (new File(folder, id + ".xml").exists())
					id++;
				int code = 1 + random.nextInt(Integer.MAX_VALUE - 1);
				Files.write(new File(folder, id + ".xml").toPath(), Base64.getDecoder().decode(lines[1]));
				Files.write(new File(folder, id + ".code").toPath(), String.valueOf(code).getBytes(StandardCharsets.UTF_8));
				return id + "\n" + code + "\n";
			}
			case "republish":
				Files.write(game(lines[1], lines[2]).toPath(), Base64.getDecoder().decode(lines[3]));
				return "";
			case "unpublish":
				Files.delete(game(lines[1], lines[2]).toPath());
				Files.delete(new File(folder, Integer.parseInt(lines[1]) + ".code").toPath());
				return "";
			case "catalog": {
				StringBuilder catalog = new StringBuilder();
				File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
				for (File file : files == null ? new File[0] : files)
					catalog.append(file.getName(), 0, file.getName().length() - 4).append(' ')
							.append(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))).append('\n');
				return catalog.toString();
			}
			default:
				throw new IOException("unknown command " + lines[0]);
		}
	}

	/** The file of a published game whose code matches. */
	private File game(String id, String code) throws IOException {
		File codeFile = new File(folder, Integer.parseInt(id) + ".code");
		if (!codeFile.exists() || !new String(Files.readAllBytes(codeFile.toPath()), StandardCharsets.UTF_8).equals(code))
			throw new IOException("no game " + id + " with this code");
		return new File(folder, Integer.parseInt(id) + ".xml");
	}
}
