/*
 * Tests colour parsing in ParseUtil and the reading of card-set zip files by CardDataFile, using
 * native graphics so bitmaps have real pixels and sizes. zip writes a temporary archive of blank
 * PNGs with an optional manifest.xml, which the second test gives to CardDataFile to check the
 * substrate colour, title, author, picture and suit image sizes, and the error for a missing
 * manifest.
 */
package com.telsafen.android.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardSetTest {

    @Test
    public void colourTextsParseOrAreRefused() throws Exception {
        // Six hex digits get an opaque FF alpha.
        assertEquals(0xFF102030, ParseUtil.parseColor("102030"));
        // Eight hex digits carry their own alpha first.
        assertEquals(0x80FF00AA, ParseUtil.parseColor("80ff00aa"));
        // Three decimal components from 0 to 255: 10, 20, 30 give 0A, 14, 1E.
        assertEquals(0xFF0A141E, ParseUtil.parseColor("10, 20, 30"));
        // Four fractions from 0 to 1 with alpha first: 0.5 × 255 = 127.5 gives 7F.
        assertEquals(0x7FFF0000, ParseUtil.parseColor("0.5,1.0,0.0,0.0"));
        // Refused: empty text, five digits, non-hex digits, two or five components, a component
        // over 255, and fractions over 1.
        for (String text : new String[] {"", "12345", "GG0000", "1,2", "1,2,3,4,5", "256,0,0", "0.5,1,0", "1.5,0.0,0.0"})
            try {
                ParseUtil.parseColor(text);
                // Gives the accepted input as the failure message.
                fail(text);
            } catch (ManifestParseException e) {
                // refused
            }
    }

    /**
     * images are name, width and height triples, for example "k.png", "40", "60".
     */
    private static File zip(String manifest, String... images) throws Exception {
        File file = File.createTempFile("cards", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < images.length; i += 3) {
                zip.putNextEntry(new ZipEntry(images[i]));
                Bitmap.createBitmap(Integer.parseInt(images[i + 1]), Integer.parseInt(images[i + 2]), Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
            // A null manifest leaves manifest.xml out of the archive.
            if (manifest != null) {
                zip.putNextEntry(new ZipEntry("manifest.xml"));
                zip.write(manifest.getBytes());
            }
        }
        return file;
    }

    @Test
    public void aCardSetManifestGivesItsImagesColourAndCredits() throws Exception {
        CardDataFile set = new CardDataFile(RuntimeEnvironment.getApplication(), zip(
                "<Desk substrate=\"#80FF0000\" title=\"Deck\" author=\"Me\"><SPADES suit=\"s1.png;s2.png\" king=\"k.png\" queen=\"none.png\"/></Desk>",
                "s2.png", "20", "20", "s1.png", "10", "10", "k.png", "40", "60"));
        assertEquals(0x80FF0000, set.getSubstrateColor());
        assertEquals("Deck", set.getTitle());
        assertEquals("Me", set.getAuthor());
        // a picture keeps its aspect at the width asked for, also at its own width
        assertEquals(30, set.getPicture(12, 0, 20, 2).getHeight());
        assertEquals(60, set.getPicture(12, 0, 40, 2).getHeight());
        assertEquals(30, set.getMaxPictureHeight(20));
        // Picture 11 and suit 1 have no image in this manifest.
        assertNull(set.getPicture(11, 0, 20, 2));
        assertNull(set.getPicture(12, 1, 20, 2));
        // the suit mark of the height asked for, else the nearest width scaled to it
        assertEquals(10, set.getSuit(0, 12, 10).getWidth());
        // Neither image is 15 pixels, so the result is scaled to 15.
        assertEquals(15, set.getSuit(0, 15, 15).getHeight());
        assertNull(set.getSuit(1, 20, 20));

        // A lower-case root element and a decimal colour are accepted; the colour gets an opaque
        // alpha.
        assertEquals(0xFFFF0000, new CardDataFile(RuntimeEnvironment.getApplication(), zip("<desk substrate=\"255,0,0\"/>"))
                .getSubstrateColor());
        try {
            // An archive that holds one image and no manifest.
            new CardDataFile(RuntimeEnvironment.getApplication(), zip(null, "k.png", "4", "4"));
            fail();
        } catch (Exception e) {
            // The exact error message is checked.
            assertEquals("manifest.xml not found.", e.getMessage());
        }
    }
}
