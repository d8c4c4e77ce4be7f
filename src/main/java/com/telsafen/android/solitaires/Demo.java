/*
 * Plays back a recorded solitaire game from a bit stream, one step at a time, on the game view.
 * The constructor reads the start pack from the stream and posts the deal; start() then runs
 * StepAction, which calls loadStepType to decode the next step, check it against the current piles
 * and pick one of the step methods. Each step marks cards or draws an overlay, waits in DelayedRun
 * for a time set by speed, then does the move; the move, pack-open, redeal and shuffle calls
 * receive stepAction, and the trash step calls it itself. Pause parks the pending runnable in
 * resumeRun and the overlay in resumeDraw, and resume posts them again. A step that fails its
 * checks, or an exception, ends playback with a completion message.
 */
package com.telsafen.android.solitaires;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telsafen.android.cards.CardData;
import com.telsafen.android.custom.CustomGame;
import com.telsafen.android.custom.CustomGameException;
import com.telsafen.android.custom.CustomGameFile;
import com.telsafen.android.select.BuiltinGameInfo;
import com.telsafen.android.settings.IntKey;
import com.telsafen.android.solitairelib.R;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.GameActivity;
import com.telsafen.android.ui.SwipeGesture;
import com.telsafen.android.ui.SwipeGestureHandler;
import com.telsafen.android.ui.Toolbar;

import java.io.IOException;

public class Demo extends Game {
    /**
     * Milliseconds per delay tick in DelayedRun; a step waits speed + 1 ticks, so the default
     * speed 4 gives 5 × 500 = 2500 ms.
     */
    private static final int DELAY_STEP = 500;
    /**
     * A larger speed value means a slower demo: DEMO_FAST lowers it and DEMO_SLOWLY raises it
     * within this range.
     */
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 10;

    /**
     * Single toolbar row; it differs from RESUME_BUTTONS only in the second slot, which toggles
     * between pause and resume.
     */
    private static final Command[][] PAUSE_BUTTONS =   {{Command.DEMO_BACK, Command.DEMO_PAUSE,  Command.DEMO_SLOWLY, Command.DEMO_FAST}};
    private static final Command[][] RESUME_BUTTONS =  {{Command.DEMO_BACK, Command.DEMO_RESUME, Command.DEMO_SLOWLY, Command.DEMO_FAST}};

    /**
     * STOP ends the StepAction loop; the other values each select one step method.
     */
    private enum StepType {STOP, MOVE, TRASH, PACK_OPEN, REDEAL}
    /**
     * Set by loadStepType for a MOVE step and read by cardMoveStep and ArrowDraw.
     */
    private Pile fromPile, toPile;
    private final DemoPage gamePage;
    /**
     * isCardSeries and isStoreNumber decide which fields loadStepType reads for a move, so they
     * must match how the stream was written.
     */
    private final boolean isCardSeries, isStoreNumber, isCustomGame;
    /**
     * Read strictly in sequence, so every read here and in loadDemoPile must follow the stream's
     * field order exactly.
     */
    private final BitStack demo;
    /**
     * Piles whose top cards go to the trash on the pending TRASH step; emptied again once that
     * step finishes.
     */
    private Pile[] trashPiles = new Pile[0];
    /**
     * moveNumber is the index in fromPile of the first card to move, moveCount the number of cards
     * from there.
     */
    private int moveCount, moveNumber, speed = 4;
    private ArrowDrawer arrowDrawer;

    private boolean isPause = false;
    private Runnable resumeRun = null;
    private AdditionalDraw resumeDraw = null;
    /**
     * Null after terminate or a failed move; DelayedRun then stops rescheduling, and a StepAction
     * that is not this instance returns at once.
     */
    private StepAction stepAction = new StepAction();

    public Demo(DemoPage gamePage, CustomGameFile gameFile)
            throws CustomGameException {

        super(gamePage.activity, gamePage.gameView, gameFile);
        isCustomGame = true;
        this.gamePage = gamePage;
        isCardSeries = isUseCardSeries();
        isStoreNumber = isStoreCardNumber();
        CustomGame g = gameFile.getGame(gamePage.activity);

        demo = g.getDemoStack();
        init();
    }

    /**
     * demo.resetPos() runs here before init reads the stream; the custom-game constructor does not
     * call it.
     */
    public Demo(DemoPage gamePage, BuiltinGameInfo gameInfo)
            throws IOException {

        super(gamePage.activity, gamePage.gameView, gameInfo);
        isCustomGame = false;
        this.gamePage = gamePage;
        isCardSeries = isUseCardSeries();
        isStoreNumber = isStoreCardNumber();
        demo = gameInfo.getDemoStack(gamePage.activity);
        demo.resetPos();
        init();
    }

    /**
     * Each start-pack card is 6 bits: a 2-bit suit shifted into the high nibble and a 4-bit value,
     * e.g. suit 2 and value 11 give 0x20 | 0x0B = 0x2B; getMaxSize such cards are read. The deal
     * is posted to the view's queue, and afterwards each pile turns its last card face up.
     */
    private void init() {
        arrowDrawer = new ArrowDrawer(activity.getScale());
        speed = activity.get(IntKey.DEMO_SPEED);
        updateToolbarButtons();

        byte[] startPack = pack.getStartPack();
        int index = 0;
        while (index < pack.getMaxSize()) {
            int suit = demo.readInt(2) << 4;
            startPack[index++] = (byte) (suit | demo.readInt(4));
        }

        gameView.post(() -> {
            dealStart(pack.getStartPack(), false, null);
            for (Pile pile: piles)
                pile.openLastCard(null);
        });
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // The demo starts running, so the pause variant of the buttons is shown.
        gamePage.setToolbarButtons(PAUSE_BUTTONS);
        updateToolbarButtons();
    }

    /**
     * Does nothing once stepAction is null, i.e. after terminate or a failed step.
     */
    void start() {
        activity.setKeepScreenOn(false);
        if (stepAction != null)
            stepAction.run();
    }

    /**
     * Marks the moveCount cards from moveNumber on and draws an arrow, then after the delay clears
     * the overlay and moves them; one card goes through moveCard to index toPile.size(), several
     * through moveCards. A false result or an exception clears stepAction so no later step runs,
     * and shows the completion message.
     */
    private void cardMoveStep() {
        for (int number = 0; number < moveCount; number++) {
            Card card = fromPile.getCard(moveNumber + number);
            if (card != null)
                card.isMarked = true;
        }

        additionalDraw = new ArrowDraw();
        gameView.invalidate();

        gameView.post(new DelayedRun(new Runnable() {
            public void run() {
                // Parks this runnable so DEMO_RESUME can post it again; it then repeats this
                // check.
                if (isPause) {
                    resumeRun = this;
                    return;
                }
                additionalDraw = null;
                needRedraw();

                try {
                    boolean result;
                    if (moveCount == 1)
                        result = moveCard(fromPile, moveNumber, toPile, toPile.size(), stepAction);
                    else
                        result = moveCards(fromPile, toPile, moveCount, stepAction);
                    if (!result) {
                        stepAction = null;
                        stopDemo();
                    }
                }
                catch (Exception e) {
                    stepAction = null;
                    stopDemo();
                }
            }
        }));
    }

    /**
     * Marks the top card of each trash pile, and after the delay sends each to the trash, calling
     * correct() on piles where moveLastTo returns a card; then it clears trashPiles and runs the
     * next step directly.
     */
    private void trashStep() {
        for (Pile pile: trashPiles) {
            Card card = pile.lastCard();
            if (card != null)
                card.isMarked = true;
        }
        gameView.invalidate();

        gameView.post(new DelayedRun(new Runnable() {
            public void run() {
                if (isPause) {
                    resumeRun = this;
                    return;
                }

                try {
                    for (Pile pile: trashPiles)
                        if (pile.moveLastTo(trash) != null)
                            pile.correct();
                    trashPiles = new Pile[0];
                    gameView.invalidate();

                    if (stepAction != null)
                        stepAction.run();
                }
                catch (Exception e) {
                    stepAction = null;
                    stopDemo();
                }
            }
        }));
    }

    /**
     * Draws arrows from the pack to the pack piles, then after the delay runs PackOpenCardsAction
     * with stepAction.
     */
    private void packOpenStep() {
        additionalDraw = new PackMarkDraw();
        gameView.invalidate();

        gameView.post(new DelayedRun(new Runnable() {
            public void run() {
                if (isPause) {
                    resumeRun = this;
                    return;
                }

                additionalDraw = null;
                needRedraw();
                new PackOpenCardsAction(stepAction, null).run();
            }
        }));
    }

    /**
     * The message names a redeal when redeal is enabled and a shuffle otherwise.
     */
    private void redealStep() {
        additionalDraw = new MessageDraw(isEnableRedeal ? R.string.redeal_menu_item : R.string.customize_shuffle_title);
        gameView.invalidate();

        gameView.post(new DelayedRun(new Runnable() {
            public void run() {
                if (isPause) {
                    resumeRun = this;
                    return;
                }

                additionalDraw = null;

                // An 8-bit count is followed by that many cards in the 6-bit start-pack encoding,
                // which overwrite the first count entries. With count 0 neither redeal nor shuffle
                // is called and stepAction is not passed on here.
                int count = demo.readInt(8);
                byte[] startPack = pack.getStartPack();
                for (int index = 0; index < count; index++) {
                    int suit = demo.readInt(2) << 4;
                    startPack[index] = (byte) (suit | demo.readInt(4));
                }
                if (count > 0) {
                    if (isEnableRedeal)
                        redealStart(false, startPack, stepAction);
                    else
                        shuffle(startPack, stepAction);
                }

                gameView.invalidate();
            }
        }));
    }

    /**
     * Only shows the message; clearing stepAction or returning STOP is left to the callers.
     */
    private void stopDemo() {
        additionalDraw = new MessageDraw(R.string.demo_completed);
        gameView.invalidate();
    }

    /**
     * Opens any face-down top card first, then decodes one command. A clear flag means a trash
     * step when gameType is 1 and a move otherwise; a set flag is followed by a 2-bit code: 0
     * turns a pile's top card face up and reads another command, 1 opens the pack, 2 redeals or
     * shuffles, 3 ends the demo. Any pile, count or rule check that fails stops playback, and
     * exceptions do the same.
     */
    private StepType loadStepType() {
        try {
            for (Pile pile: piles) {
                Card card = pile.lastCard();
                if ((card != null) && !card.isOpened) {
                    if (pile.openLastCard(null))
                        needRedraw();
                }
            }

            StepType type = StepType.STOP;
            boolean repeat;
            do {
                repeat = false;
                if (!demo.readFlag()) {
                    if (gameType == 1) {
                        // The stream stores the trash pile count minus one.
                        trashPiles = new Pile[demo.readInt(4, 8) + 1];
                        for (int index = 0; index < trashPiles.length; index++) {
                            trashPiles[index] = loadDemoPile();
                            if (trashPiles[index] == null) {
                                stopDemo();
                                return StepType.STOP;
                            }
                        }

                        if (!trashRule.testTrashPiles(trashPiles, trashPiles.length)) {
                            stopDemo();
                            return StepType.STOP;
                        }

                        type = StepType.TRASH;
                    } else {
                        fromPile = loadDemoPile();
                        toPile = loadDemoPile();
                        if ((fromPile == null) || (toPile == null)) {
                            stopDemo();
                            return StepType.STOP;
                        }

                        // A flag picks a 9-bit or a 4-bit count. Built-in games store the count
                        // minus one; custom games store it directly, with 0 read as 1: a read
                        // value of 2 gives 3 cards built-in and 2 custom.
                        if (isCardSeries) {
                            if (demo.readFlag())
                                moveCount = demo.readInt(9);
                            else
                                moveCount = demo.readInt(4);

                            if (!isCustomGame || (moveCount == 0))
                                moveCount++;
                        } else
                            moveCount = 1;

                        // Without a stored index the cards are the top moveCount of fromPile: size
                        // 7 and moveCount 3 give moveNumber 4.
                        if (isStoreNumber && (moveCount == 1)) {
                            if (demo.readFlag())
                                moveNumber = demo.readInt(9);
                            else
                                moveNumber = demo.readInt(4);
                        } else
                            moveNumber = fromPile.size() - moveCount;

                        // The range must fit inside fromPile and both piles must accept the
                        // removal and the addition under the game rules.
                        if ((moveNumber < 0) || ((moveNumber + moveCount) > fromPile.size()) ||
                            !fromPile.isEnableRemove(moveNumber, moveCount) ||
                            !toPile.isEnableAdd(fromPile, moveNumber, moveCount)) {
                            stopDemo();
                            return StepType.STOP;
                        }

                        type = StepType.MOVE;
                    }
                } else {
                    switch (demo.readInt(2)) {
                    // Opens a card without a step of its own; repeat makes the loop read the next
                    // command in the same call.
                    case 0: {
                        Pile pile = loadDemoPile();
                        if (pile == null) {
                            stopDemo();
                            return StepType.STOP;
                        }
                        Card card = pile.lastCard();
                        if (card == null) {
                            stopDemo();
                            return StepType.STOP;
                        }
                        card.isOpened = true;
                        needRedraw();
                        repeat = true;
                        break;
                    }
                    case 1:
                        if (!pack.isAvailable()) {
                            stopDemo();
                            return StepType.STOP;
                        }
                        type = StepType.PACK_OPEN;
                        break;
                    case 2:
                        if (isEnableRedeal) {
                            // Once redealCurrent exceeds redealCount, a recorded redeal ends
                            // playback.
                            if (redealCurrent > redealCount) {
                                stopDemo();
                                return StepType.STOP;
                            }
                        }
                        else if (!isEnableShuffle()) {
                            stopDemo();
                            return StepType.STOP;
                        }
                        type = StepType.REDEAL;
                        break;
                    case 3:
                        stopDemo();
                        return StepType.STOP;
                    }
                }
            } while (repeat);

            // Empty piles are fixed up and redrawn before the step is handed back.
            correctEmpty();
            return type;
        }
        catch (Exception e) {
            e.printStackTrace();
            stopDemo();
            return StepType.STOP;
        }
    }

    /**
     * Reads a group index of indexSize bits when there are several groups, then a pile number of
     * the group's numberSize bits, where a size of 0 means pile 0. A custom game with two groups
     * whose first is empty reads no index and uses group 1. An index or number out of range gives
     * null, which callers treat as the end.
     */
    private Pile loadDemoPile() {
        int index;
        if (isCustomGame && (groups.length == 2) && (groups[0].piles.length == 0))
            index = 1;
        else {
            index = groups.length > 1 ? demo.readInt(indexSize) : 0;
            if (index >= groups.length)
                return null;
        }

        int number = groups[index].numberSize > 0 ?
                demo.readInt(groups[index].numberSize) : 0;
        return (number < groups[index].piles.length) ?
                groups[index].piles[number] : null;
    }

    private void correctEmpty() {
        for (Pile pile : piles) {
            if ((pile.size() == 0) && pile.correctEmptyCard())
                needRedraw();
        }
        correctAndRedrawIfNeed();
    }

    /**
     * Saved under DEMO_SPEED, which init reads, so a later demo starts at this speed.
     */
    private void setSpeed(int newSpeed) {
        speed = newSpeed;
        activity.settings.set(IntKey.DEMO_SPEED, speed);
        updateToolbarButtons();
    }

    /**
     * DEMO_SLOWLY stays enabled below MAX_SPEED and DEMO_FAST above MIN_SPEED; the toolbar is
     * refreshed only when either setEnabled call returns true.
     */
    private void updateToolbarButtons() {
        Toolbar toolbar = gamePage.getToolbar();
        boolean needUpdate = toolbar.setEnabled(Command.DEMO_SLOWLY, speed < MAX_SPEED);
        needUpdate |= toolbar.setEnabled(Command.DEMO_FAST, speed > MIN_SPEED);
        if (needUpdate)
            gamePage.updateToolbar();
    }

    @Override
    public boolean isEnableAnimation() { return false; }

    @Override
    public boolean isDealAnimation() { return false; }

    /**
     * Clearing stepAction makes a pending DelayedRun stop rescheduling and any StepAction return
     * early, so no further steps run.
     */
    void terminate() {
        activity.resetKeepScreenOn();
        stepAction = null;
    }

    @Override
    public void onSwipeGesture(SwipeGesture gesture) { }

    @Override
    SwipeGestureHandler getSwipeGestureHandler() { return null; }

    @Override
    public void doCommand(Command command, Object param) {
        switch (command) {
        case DEMO_BACK:
            terminate();
            activity.pageBack();
            break;
        case DEMO_FAST:
            if (speed > MIN_SPEED)
                setSpeed(speed - 1);
            break;
        case DEMO_SLOWLY:
            if (speed < MAX_SPEED)
                setSpeed(speed + 1);
            break;

        case DEMO_PAUSE:
            pause();
            break;
        case DEMO_RESUME:
            additionalDraw = resumeDraw;
            isPause = false;
            if (resumeRun != null) {
                gameView.post(resumeRun);
                resumeRun = null;
                activity.setKeepScreenOn(false);
            }
            gamePage.setToolbarButtons(PAUSE_BUTTONS);
            updateToolbarButtons();
            gameView.invalidate();
            break;
        }
    }

    /**
     * Saves the current overlay for resume; pending runnables see isPause and park themselves in
     * resumeRun.
     */
    private void pause() {
        resumeDraw = additionalDraw;
        additionalDraw = new MessageDraw(R.string.pause_button);
        isPause = true;

        gamePage.setToolbarButtons(RESUME_BUTTONS);
        updateToolbarButtons();
        gameView.invalidate();

        activity.resetKeepScreenOn();
    }

    @Override
    boolean isEnableShuffle() {
        if (gameInfo instanceof CustomGameFile) {
            CustomGameFile file = (CustomGameFile) gameInfo;
            try {
                CustomGame game = file.getGame(getActivity());
                if (game != null)
                    return game.isEnableShuffle();
            } catch (CustomGameException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reposts itself every DELAY_STEP ms while delayCount <= speed, so with speed 1 it waits 2
     * ticks (1000 ms) before posting the action; if stepAction becomes null meanwhile, the action
     * never runs.
     */
    private final class DelayedRun implements Runnable {
        private final Runnable action;
        private int delayCount = 0;

        DelayedRun(Runnable run) {
            action = run;
        }

        @Override
        public void run() {
            if (isPause) {
                resumeRun = this;
                return;
            }

            if (delayCount <= speed) {
                delayCount++;
                if (stepAction != null)
                    gameView.postDelayed(this, DELAY_STEP);
                return;
            }

            gameView.post(action);
        }
    }

    /**
     * fastRun does the same as run. Each non-STOP type starts its step and returns; reaching the
     * end means playback stopped, so keep-screen-on is reset.
     */
    private class StepAction implements GameAction {
        @Override
        public void fastRun() {
            run();
        }

        @Override
        public void run() {
            if (isPause) {
                resumeRun = this;
                return;
            }
            // A StepAction that is no longer the current one (after stepAction was cleared) does
            // nothing.
            if (stepAction != this)
                return;
            try {
                StepType type = loadStepType();
                while (type != StepType.STOP) {
                    switch (type) {
                    case MOVE:
                        cardMoveStep();
                        return;
                    case TRASH:
                        trashStep();
                        return;
                    case PACK_OPEN:
                        packOpenStep();
                        return;
                    case REDEAL:
                        redealStep();
                        return;
                    }
                    type = loadStepType();
                }
            }
            catch (Exception e) { e.printStackTrace(); }
            activity.resetKeepScreenOn();
        }
    }

    /**
     * Text bounds are measured once here; the box is drawn centred on the screen at each draw.
     */
    private class MessageDraw implements AdditionalDraw {
        private final String mMessage;
        private final Paint mTextPaint = new Paint();
        private final Paint mBoxPaint = new Paint();
        private final RectF rect = new RectF();
        private final Rect mTextRect = new Rect();

        MessageDraw(int msg_id) {
            mMessage = activity.getString(msg_id);

            mTextPaint.setTextSize(18f * activity.getScale());
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());

            mBoxPaint.setAntiAlias(true);

            mTextPaint.getTextBounds(mMessage, 0, mMessage.length(), mTextRect);
        }

        @Override
        public void additionalDraw(Canvas canvas) {
            GameActivity activity = Demo.this.activity;

            // Padding equals the text height; the box is text width plus two paddings, capped at
            // screen width, and three paddings tall: a 100×20 text gives a 140×60 box.
            // mTextRect.top is negative, so subtracting it places the text's top one padding below
            // the box's top.
            int padding = mTextRect.height();
            int width = Math.min(screen.width(), mTextRect.width() + 2 * padding);
            int x = (screen.width() - width) /2;
            int height = 3 * padding;
            int y = (screen.height() - height) /2;
            float radius = activity.getSize(Theme.POPUP_RADIUS);

            rect.set(x, y, x + width, y + height);
            mBoxPaint.setStyle(Paint.Style.FILL);
            mBoxPaint.setColor(Theme.POPUP_COLOR.getColor());
            canvas.drawRoundRect(rect, radius, radius, mBoxPaint);

            mBoxPaint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
            mBoxPaint.setStrokeWidth(activity.getSize(Theme.POPUP_BORDER));
            mBoxPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, radius, radius, mBoxPaint);

            canvas.drawText(mMessage, x + (width - mTextRect.width())/2,
                                      y + padding - mTextRect.top, mTextPaint);
        }
    }

    /**
     * Arrow from the first moved card to the top of the destination pile; draws nothing if either
     * pile or the card is missing.
     */
    private class ArrowDraw implements AdditionalDraw {
        @Override
        public void additionalDraw(Canvas canvas) {
            if ((fromPile == null) || (toPile == null))
                return;

            Card card = fromPile.getCard(moveNumber);
            CardData cardData = getCardData();

            if ((card == null) || (cardData == null))
                return;

            int fromX = card.getVisibleCenterX(cardData);
            int fromY = card.getVisibleCenterY(cardData);
            int toX = toPile.getLastCardCenterX(cardData);
            int toY = toPile.getLastCardCenterY(cardData);

            arrowDrawer.draw(canvas, fromX, fromY, toX, toY, true);
        }
    }

    /**
     * One arrow from the pack centre to the top card of each pile in each pack-pile group.
     */
    private class PackMarkDraw implements AdditionalDraw {
        @Override
        public void additionalDraw(Canvas canvas) {
            CardData cardData = getCardData();
            if (cardData == null)
                return;

            int fromX = (pack.bounds.left + pack.bounds.right)/2;
            int fromY = (pack.bounds.top + pack.bounds.bottom)/2;

            for (PileGroup group: groups)
                if (group.isPackPile) {
                    for (Pile pile: group.piles) {
                        int toX = pile.getLastCardCenterX(cardData);
                        int toY = pile.getLastCardCenterY(cardData);
                        arrowDrawer.draw(canvas, fromX, fromY, toX, toY, true);
                    }
                }
        }
    }

    @Override
    protected void Shuffle_DealCardFinish(CardList shuffleList) { }

    @Override
    protected void Redeal_DealCardFinish() { }
}
