/*
 * Covers small helpers of Utils: grayscale conversion, canonical paths, a missing asset, and
 * downloads from an in-process HTTP server whose two contexts answer with a body or with 404.
 */
package com.telsafen.android.solitaires;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void grayscaleIsLumaIgnoringAlpha() {
        assertEquals(0, Utils.rgbToGrayscale(0xFF000000));
        assertEquals(255, Utils.rgbToGrayscale(0xFFFFFFFF));
        // Alpha is dropped: 0x00FFFFFF gives 255, the same as opaque white.
        assertEquals(255, Utils.rgbToGrayscale(0x00FFFFFF));
        assertEquals(128, Utils.rgbToGrayscale(0xFF808080));
        // The channel values fit luma weights of 0.299, 0.587 and 0.114 with the fraction dropped;
        // for example, 255 × 0.587 ≈ 149.7 gives 149.
        assertEquals(76, Utils.rgbToGrayscale(0xFFFF0000));
        assertEquals(149, Utils.rgbToGrayscale(0xFF00FF00));
        assertEquals(29, Utils.rgbToGrayscale(0xFF0000FF));
    }

    @Test
    public void filesAndAssets() throws Exception {
        File root = tmp.getRoot();
        // a/../b resolves to b under the temporary root.
        assertEquals(new File(root, "b").getCanonicalPath(), Utils.getPath(new File(root, "a/../b")));
        assertNull(Utils.loadAssetsFile(RuntimeEnvironment.getApplication(), "00001-0"));
    }

    @Test
    public void downloadKeepsOnlyCompleteFiles() throws Exception {
        byte[] data = "puzzle block".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/win/ok", exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
        });
        server.createContext("/win/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/win/";
        try {
            File file = tmp.newFile("block");

            assertTrue(Utils.downloadURL(base + "ok", file));
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));

            assertFalse(Utils.downloadURL(base + "missing", file));
            // The failed download deletes the file written by the first one, so no partial file is
            // left behind.
            assertFalse(file.exists());
            assertFalse(Utils.downloadURL("no such url", file));
            assertNull(Utils.loadBitmap(new URL(base + "missing")));
        } finally {
            server.stop(0);
        }
        // Nothing listens any more.
        assertFalse(Utils.downloadURL(base + "ok", tmp.newFile()));
    }
}
