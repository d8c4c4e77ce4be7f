/*
 * Drives MainActivity's page stack with a test Page that counts onVisible calls and can keep the
 * back key. showPage with push set stacks a page over the current one, and without it the new page
 * replaces the current one. Back presses pop pages down to the select page at the root, and one
 * more back finishes the activity. Each step checks the current page, the views under PagesRoot
 * and the pages' visibility.
 */
package com.telsafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telsafen.android.fav_solitaires.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private MainActivity activity;
    private FrameLayout root;

    /** A page that counts onVisible calls and may keep the back key for itself. */
    private static class Page extends GameActivityPage {
        /**
         * visible counts how often the activity showed this page; keepBack is what onBackKey
         * answers, and true keeps the page on back.
         */
        int visible;
        boolean keepBack;

        Page(GameActivity activity) {
            super(activity, new View(activity));
        }

        @Override
        public void onVisible() {
            visible++;
        }

        @Override
        public boolean onBackKey() {
            return keepBack;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Container the page views go into; its child count tracks how many pages hold views.
        root = activity.findViewById(R.id.PagesRoot);
    }

    /**
     * A full press, down then up, sent through dispatchKeyEvent as a device key would arrive.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pushedPagesComeBackInOrderAndBackAtTheRootEnds() {
        GameActivityPage selectPage = activity.getCurrentPage();
        Page first = new Page(activity);
        activity.showPage(first, true);
        // One second of looper time lets the change finish; the select page stays in the container
        // as INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(first, activity.getCurrentPage());
        assertEquals(2, root.getChildCount());
        assertEquals(1, first.visible);
        assertEquals(View.INVISIBLE, selectPage.getVisibility());

        // a page that handles back itself stays
        Page second = new Page(activity);
        second.keepBack = true;
        activity.showPage(second, true);
        back();
        // onBackKey returned true, so the back press did not pop the page.
        assertSame(second, activity.getCurrentPage());

        // without push the new page takes the place of the current one
        Page third = new Page(activity);
        activity.showPage(third, false);
        // Right after the replace, with no looper idle, the container holds 3 views and the
        // replaced page is GONE.
        assertEquals(3, root.getChildCount());
        assertEquals(View.GONE, second.getVisibility());

        back();
        // Back from the replacing page goes to first, not to the replaced second, and first is
        // shown a second time.
        assertSame(first, activity.getCurrentPage());
        assertEquals(2, first.visible);
        back();
        assertSame(selectPage, activity.getCurrentPage());
        assertEquals(1, root.getChildCount());
        assertEquals(View.VISIBLE, selectPage.getVisibility());
        assertFalse(activity.isFinishing());

        back();
        // Back with only the root page left finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
