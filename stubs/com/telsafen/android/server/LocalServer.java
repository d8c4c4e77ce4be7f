// Stand-in for the app's server (BaseActivity.SERVERS): a small HTTP server on this machine that answers
// GET /win/<file> (a puzzle file) with the file of that name in its folder, and 404 when there is none.
// start() returns its address; the setting solitaires.server (a system property) points SERVERS at it.
package com.telsafen.android.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LocalServer {
    private static HttpServer server;

    public static synchronized String start(File folder) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/win/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/win/".length());
            File file = new File(new File(folder, "win"), name);
            boolean found = !name.contains("/") && !name.startsWith(".") && file.isFile();
            byte[] data = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("solitaires.server", address);
        return address;
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
        System.clearProperty("solitaires.server");
    }
}
