/*
 * Robolectric tests that draw the Klondike game view into a bitmap and read its pixels, to prove
 * that choices made on CardsPage and BackgroundPage reach the table: the card back, a card set
 * loaded from a zip, the gradient direction, a pattern, a gallery photo and a colour set with a
 * popup slider. Native graphics mode makes the drawing real. The idle helper alternates short real
 * sleeps with 50 ms steps of the main looper, so background threads and posted UI work both move
 * forward. Theme values outlive a test, so tearDown puts each one back to its default.
 */
package com.telsafen.android.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Card;
import com.telsafen.android.solitaires.GamePage;
import com.telsafen.android.solitaires.Pile;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.popup.PopupContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The card, background and theme choices show on the game table (Klondike). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePagesTest {
    /**
     * Set by start, except in the thumbnail test, which builds the activity itself and never sets
     * game.
     */
    private MainActivity activity;
    private GamePage game;

    @After
    public void tearDown() {
        // Every Theme entry is reset, including any the test did not touch.
        for (Theme theme : Theme.values())
            theme.restoreDefault();
    }

    /**
     * Runs ms/50 rounds, each with a 10 ms real sleep and 50 ms of looper time; idle(3000) gives
     * 60 rounds, about 0.6 s real and 3 s of looper time, and a value under 50 does nothing.
     */
    private static void idle(int ms) {
        for (int i = 0; i < ms / 50; i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Game 256 is started, and three seconds of looper time leave room for the deal before the
        // page is read.
        activity.startGame(activity.getGameById(256), true, false);
        idle(3000);
        game = (GamePage) activity.getCurrentPage();
    }

    private Bitmap table() {
        View view = game.getGameView();
        // The bitmap takes the view's laid-out size; Bitmap.createBitmap throws if the view has
        // not been measured to a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns the page it is given, typed as the caller's subclass, so mList and rows can be used
     * right away.
     */
    private <T extends ThemeListPage> T open(T page) {
        activity.showPage(page, true);
        idle(500);
        return page;
    }

    private void click(ThemeListPage page, int row) {
        // Row index is used as both position and id.
        page.mList.performItemClick(null, row, row);
        idle(300);
    }

    private void choose(String item) {
        // Asserts rather than calls fail, through the same depth-first search as OptionsTest.
        assertTrue(OptionsTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
        idle(300);
    }

    private static void png(ZipOutputStream zip, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The entry is left open; the next putNextEntry, or closing the stream, finishes it.
        zip.putNextEntry(new ZipEntry(name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
    }

    @Test
    public void theChosenBackAndACardSetFileShowOnTheTable() throws Exception {
        start();
        // The centre of the pack pile shows the card back.
        int x = game.getGame().getPack().bounds.centerX(), y = game.getGame().getPack().bounds.centerY();
        assertEquals(0xFF8FB5EE, table().getPixel(x, y));

        CardsPage page = open(new CardsPage(activity));
        click(page, 0);
        choose("Back 2");
        activity.pageBack();
        idle(500);
        // After "Back 2" is chosen and the page is left, the same pixel must show the new back.
        assertEquals(0xFFEE8F9B, table().getPixel(x, y));

        File file = new File(activity.getCacheDir(), "deck.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            png(zip, "suit.png", Color.BLUE);
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            // The manifest gives every suit the same image and sets a substrate colour, which the
            // final assert looks for on a face-up card.
            zip.write(("<desk substrate=\"#FFFFF3C0\"><spades suit=\"suit.png\"/><clubs suit=\"suit.png\"/>"
                    + "<diamonds suit=\"suit.png\"/><hearts suit=\"suit.png\"/></desk>").getBytes());
        }
        page = open(new CardsPage(activity));
        click(page, 1);
        choose(activity.getString(R.string.card_set_open));
        ShadowActivity shadow = shadowOf((Activity) activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The activity-for-result request is answered with the zip's file URI, as a document
        // picker would answer it.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.pageBack();
        idle(500);
        Card card = null;
        // The last pile scanned whose top card is face up supplies the card; a face-up card is
        // expected, since card is used without a null check.
        for (Pile pile : game.getGame().getPiles())
            if (pile.getSize() > 0 && pile.getLastCard().isOpened())
                card = pile.getLastCard();
        // Sampled 3 px inside the card's left edge at half its height, away from the suit image,
        // where the substrate colour shows.
        assertEquals(0xFFFFF3C0, table().getPixel(card.getXPos() + 3, card.getYPos() + game.getGame().getCardData().getHeight() / 2));
    }

    @Test
    public void theGradientPatternAndImagesShowBehindTheTable() throws Exception {
        start();
        // Points 2 px inside the right and bottom edges keep the samples on the table.
        int right = game.getGameView().getWidth() - 2, bottom = game.getGameView().getHeight() - 2;
        // the default gradient runs from green at the top to black at the bottom
        assertEquals(table().getPixel(1, bottom), table().getPixel(right, bottom));

        BackgroundPage page = open(new BackgroundPage(activity));
        click(page, 0);
        PopupContent popup = activity.mPopupLayer.getTopPopup();
        // The cell edge is 56 density-scaled pixels; the tap lands in the middle of the second
        // cell of the first row, at (84, 28) with a scale of 1 or (168, 56) with a scale of 2.
        int cell = (int) (56 * activity.getScale());
        popup.touchDown(cell + cell / 2, cell / 2);
        popup.touchUp(cell + cell / 2, cell / 2);
        activity.pageBack();
        idle(300);
        // horizontal: green on the left, black on the right
        assertNotEquals(table().getPixel(1, bottom), table().getPixel(right, bottom));

        page = open(new BackgroundPage(activity));
        // Row 4 is expected to set a pattern whose top-left pixel is the exact colour below.
        click(page, 4);
        activity.pageBack();
        idle(300);
        assertEquals(0xFF3B2A1A, table().getPixel(1, 1));

        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        // A plain coloured photo makes the expected colour easy to check after JPEG compression.
        Bitmap photo = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2040C0);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        page = open(new BackgroundPage(activity));
        // The last row opens the gallery, which needs time to scan the folders.
        click(page, page.mList.getCount() - 1);
        idle(2000);
        View gallery = activity.findViewById(R.id.Gallery_ImageScrollView);
        // Two taps at the same spot step through the gallery until the photo is picked; the colour
        // check after them depends on that.
        for (int i = 0; i < 2; i++) {
            long time = System.currentTimeMillis();
            gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
            gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 20, 20, 0));
            idle(1000);
        }
        activity.pageBack();
        idle(300);
        int color = table().getPixel(1, bottom);
        // JPEG is lossy, so blue must be within 8 of the 0xC0 it was drawn with and green must
        // stay low; the hex colour is the failure message.
        assertTrue(Integer.toHexString(color), Math.abs(Color.blue(color) - 0xC0) < 8 && Color.green(color) < 0x50);
    }

    @Test
    public void theFolderListDrawsWhileItsThumbnailsLoad() throws Exception {
        Bitmap image = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
        // Forty folders, each holding a large PNG, make thumbnail loading slow enough to catch the
        // loader while it is busy.
        for (int i = 0; i < 40; i++) {
            File folder = new File(Environment.getExternalStorageDirectory(), "png" + i);
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(folder, "a.png"))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackgroundPage page = open(new BackgroundPage(activity));
        click(page, page.mList.getCount() - 1);
        idle(2000);
        // All images: the loader makes the thumbnails of the png folders
        ((CheckBox) activity.findViewById(R.id.Gallery_AllImagesCheckbox)).setChecked(true);
        Thread loader = null;
        // The loader is found by name among all live threads; if several share the name, the last
        // one seen is used.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("Folder Thumbnails Loader"))
                loader = thread;
        // Spins until the loader is inside createThumbnail, or until it has ended, so the draw
        // below runs while a thumbnail is being made.
        while (loader.isAlive() && !Arrays.toString(loader.getStackTrace()).contains("GalleryFolder.createThumbnail"))
            Thread.yield();
        View panel = activity.findViewById(R.id.Gallery_ImagePanel);
        // The panel is drawn on the test thread while the loader is busy, so the draw must not
        // wait for the loader.
        panel.draw(new Canvas(Bitmap.createBitmap(360, 400, Bitmap.Config.ARGB_8888)));
        // drawn without waiting for the rest of the thumbnails
        assertTrue(loader.isAlive());
        // Joining keeps the loader from running on into the next test.
        loader.join();
    }

    @Test
    public void aColourChangedInItsPopupShowsAndIsKeptAfterARestart() {
        start();
        BackgroundPage page = open(new BackgroundPage(activity));
        // Row 1 opens a colour popup instead of a dialog.
        click(page, 1);
        PopupContent popup = activity.mPopupLayer.getTopPopup();
        // the red slider pulled to its right end
        popup.touchDown(10000, 10);
        popup.touchUp(10000, 10);
        activity.pageBack();
        idle(300);
        assertTrue(Color.red(table().getPixel(1, 1)) > 250);

        // Finishing the activity and resetting every Theme in memory forces the next start to read
        // the saved colour.
        activity.finish();
        for (Theme theme : Theme.values())
            theme.restoreDefault();
        start();
        // The colour comes back from what was saved, not from values left in memory.
        assertEquals(0xFFFF7F00, Theme.BACKGROUND_COLOR1.getColor());
        assertTrue(Color.red(table().getPixel(1, 1)) > 250);
    }
}
