package com.telsafen.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telsafen.android.settings.Settings;
import com.telsafen.android.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DealTest {
    private MainActivity activity;

    private GamePlay start(int id) throws InterruptedException {
        // autoplay would move cards after the deal
        activity.settings.setAutoplay(id, Settings.Autoplay.OFF);
        activity.startGame(activity.getGameById(id), true, true);
        GamePlay play = (GamePlay) ((GamePage) activity.getCurrentPage()).getGame();
        for (int i = 0; i < 3000 && (play.isDealing() || play.getPiles()[0].getCardBounds().isEmpty()); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(play.isDealing());
        return play;
    }

    private static int[] sizes(Pile[] piles) {
        int[] sizes = new int[piles.length];
        for (int i = 0; i < piles.length; i++)
            sizes[i] = piles[i].getSize();
        return sizes;
    }

    private static int opened(Pile pile) {
        int count = 0;
        for (Card card : pile)
            if (card.isOpened())
                count++;
        return count;
    }

    @Test
    public void eachGameTypeDealsItsLayout() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // type 0, Klondike: waste, foundations, seven piles of 1..7 with only the top card up
        GamePlay klondike = start(256);
        assertEquals(24, klondike.getPack().getSize());
        assertEquals("[0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7]", java.util.Arrays.toString(sizes(klondike.getPiles())));
        for (int i = 5; i < 12; i++)
            assertEquals(1, opened(klondike.getPiles()[i]));
        assertTrue(klondike.getPack().isAvailable());

        // two decks, piles of 6 and 5 with the top card up, the rest in the pack
        GamePlay spider = start(1032);
        assertEquals(104, spider.getPack().getCardCount());
        assertEquals(50, spider.getPack().getSize());
        assertEquals(6, spider.getPiles()[8].getSize());
        assertEquals(5, spider.getPiles()[17].getSize());
        assertEquals(1, opened(spider.getPiles()[17]));

        // dealt one by one: the first four of eight piles get seven cards, all up
        GamePlay freeCell = start(513);
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 7, 6, 6, 6, 6]", java.util.Arrays.toString(sizes(freeCell.getPiles())));
        assertEquals(0, freeCell.getPack().getSize());

        // the aces start the foundations in the suit order
        GamePlay castle = start(3342);
        for (int i = 0; i < 4; i++) {
            assertEquals(1, castle.getPiles()[i].getLastCard().getRank());
            assertEquals((int) castle.getSuitOrder().get(i), castle.getPiles()[i].getLastCard().getSuit());
        }

        // type 1, Pyramid: 28 single cards, all up; the rest in the pack
        GamePlay pyramid = start(2320);
        assertEquals(1, pyramid.gameType);
        for (int i = 0; i < 28; i++)
            assertEquals(1, opened(pyramid.getPiles()[i]));
        assertEquals(24, pyramid.getPack().getSize());
        assertTrue(pyramid.getPiles()[0].isBlocked());
        assertFalse(pyramid.getPiles()[27].isBlocked());

        // type 2, Golf: one card starts the foundation, seven piles of five
        GamePlay golf = start(3082);
        assertEquals(2, golf.gameType);
        assertEquals(1, golf.getPiles()[0].getSize());
        assertEquals(16, golf.getPack().getSize());
        assertEquals(5, golf.getPiles()[7].getSize());
    }

    @Test
    public void aCardMoveEndedBeforeTheDealThreadWaitsIsNotLost() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GamePlay klondike = start(256);
        klondike.resetGame();
        klondike.fillPack(null, new java.util.Random());
        ClassicDealThread deal = new ClassicDealThread(klondike, false);
        Thread thread = new Thread(deal);
        synchronized (deal.getWaitObject()) {
            thread.start();
            // the first card's move is posted; it ends before the thread gets to wait
            while (thread.getState() != Thread.State.BLOCKED)
                Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (int i = 0; i < 300 && thread.isAlive(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        thread.interrupt();
        assertEquals(24, klondike.getPack().getSize());
    }
}
