/*
 * Animates copies of one or more cards from their source bounds to their destination bounds as an
 * overlay, then settles the game. Callers set the page, record the source with setSourceCard or
 * setSourceCards, and then call the matching start overload. The private start lays this view over
 * the source and runs a translate animation, with a scale added when the sizes differ. When the
 * animation ends or is cancelled, finishMoving hides the view, corrects the target, runs the
 * finish action and redraws.
 */
package com.telsafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.telsafen.android.solitaires.Card;
import com.telsafen.android.solitaires.CardList;
import com.telsafen.android.solitaires.Game;
import com.telsafen.android.solitaires.GameAction;
import com.telsafen.android.solitaires.GamePage;
import com.telsafen.android.solitaires.Pile;

public class CardMoveView extends View implements Animation.AnimationListener {
	private final CardList mCards = new CardList();

	private final Rect mStartBounds = new Rect();
	private final Rect mEndBounds = new Rect();
	/**
	 * Per-card x,y offset pairs, with x at even indexes, relative to the start and end bounds;
	 * onDraw walks both arrays by the same index.
	 */
	private int[] mStartCardPos, mEndCardPos;

	private boolean mFastRun;

	private GameAction mFinishAction;

	private Pile mToPile;

	public Animation mAnimation;
	private GamePage mGamePage;

    public CardMoveView(Context context) {
        super(context);
    }

    public CardMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public boolean isAnimation() {
		return mAnimation != null;
	}

	public void setPage(GamePage gamePage) {
		mGamePage = gamePage;
	}

	/**
	 * The start offsets stay a single 0,0 pair, which matches the end offsets that start(Card,
	 * Pile) sets.
	 */
	public void setSourceCard(Card srcCard, GameAction finishAction) {
		mFinishAction = finishAction;
		mFastRun = false;
		
		final Card endCard = new Card(srcCard);
		endCard.setNextOffset(0);
		
		mCards.clear();
		mCards.add(endCard);

		srcCard.getRect(mStartBounds);
		mStartCardPos = new int[2];
	}

	public void setSourceCards(CardList srcCards, GameAction finishAction) {
		mFinishAction = finishAction;
		mFastRun = false;

		srcCards.getBounds(mStartBounds);
		mStartCardPos = new int[srcCards.size() * 2];
		
		mCards.clear();
		
		int n = 0;

		for(Card srcCard : srcCards) {
			final Card moveCard = new Card(srcCard);
			// Positions become relative to the union bounds: a card at (130, 420) in bounds
			// starting at (100, 300) becomes (30, 120).
			moveCard.setXPos(srcCard.getXPos() - mStartBounds.left);
			moveCard.setYPos(srcCard.getYPos() - mStartBounds.top);
			
			mStartCardPos[n++] = moveCard.getXPos();
			mStartCardPos[n++] = moveCard.getYPos();
			
			mCards.add(moveCard);
		}
	}

	public void start(Card destCard, Pile toPile) {
		destCard.getRect(mEndBounds);
		mEndCardPos = new int[2];
		start(toPile);
	}

	public boolean start(CardList destCards, Pile toPile) {
		// Refuses to animate when the counts differ, since onDraw pairs start and end offsets by
		// index.
		if(mCards.size() != destCards.size())
			return false;
		
		destCards.getBounds(mEndBounds);
		mEndCardPos = new int[destCards.size() * 2];
		int n = 0;
		for(Card destCard : destCards) {
			mEndCardPos[n++] = destCard.getXPos() - mEndBounds.left;
			mEndCardPos[n++] = destCard.getYPos() - mEndBounds.top;
		}

		start(toPile);
		return true;
	}

	private void start(Pile toPile) {
		final View gameView = mGamePage.getGameView();

		mToPile = toPile;
		

		int dx = gameView.getLeft();
		int dy = gameView.getTop();

		final int startX = dx + mStartBounds.left;
		final int startY = dy + mStartBounds.top;

		setVisibility(View.VISIBLE);
		
		// Laying out first makes getWidth and getHeight equal the start size, which the relative
		// translation below divides by.
		layout(startX, startY, startX + mStartBounds.width(), startY+ mStartBounds.height());

		final int boardSize = Math.max(gameView.getWidth(), gameView.getHeight());
		final int startXPos = (mStartBounds.left + mStartBounds.right) / 2;
		final int startYPos = (mStartBounds.top + mStartBounds.bottom) / 2;
		final int endXPos = (mEndBounds.left + mEndBounds.right) / 2;
		final int endYPos = (mEndBounds.top + mEndBounds.bottom) / 2;
		int dist = Math.max(Math.abs(startXPos - endXPos), Math.abs(startYPos - endYPos));
		// RELATIVE_TO_SELF values are fractions of this view's size: a 300 px centre move in a 100
		// px wide view gives 3.0.
		mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,   0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,   (float)(endXPos - startXPos)/getWidth(),
				TranslateAnimation.RELATIVE_TO_SELF,   0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,   (float)(endYPos - startYPos)/getHeight());
		if((mStartBounds.width() != mEndBounds.width()) || (mStartBounds.height() != mEndBounds.height())) {
			AnimationSet scaleAnim = new AnimationSet(true);
			scaleAnim.addAnimation(mAnimation);
			// No pivot is given, so the scale is about the top-left corner; going from 80 px to
			// 120 px wide gives a factor of 1.5.
			scaleAnim.addAnimation(new ScaleAnimation(1.0f,(float)mEndBounds.width()/mStartBounds.width(),1.0f, (float)mEndBounds.height()/mStartBounds.height()));
			mAnimation = scaleAnim;
		}

		mAnimation.setAnimationListener(this);
		// A move across the whole board takes 250 ms: 540 px on a 1080 px board gives 125 ms.
		if(boardSize > 0)
			mAnimation.setDuration(dist * 250 / boardSize);
		setAnimation(mAnimation);
		mAnimation.start();
	}

	public void setFastRun() {
		mFastRun = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int startWidth = mStartBounds.width();
		final int startHeight = mStartBounds.height();
		final int endWidth = mEndBounds.width();
		final int endHeight = mEndBounds.height();
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		final boolean changeXPos = startWidth != endWidth;
		final boolean changeYPos = startHeight != endHeight;
		
		int n = 0;
		
		// Where sizes differ, each offset is interpolated by where the view size lies between the
		// start and end size: widths 100 to 200 with a view of 150 and offsets 0 to 40 give 20.
		for(Card card : mCards) {
			if(changeXPos)
				card.setXPos(mStartCardPos[n] + (mEndCardPos[n] - mStartCardPos[n]) * (viewWidth - startWidth) / (endWidth - startWidth));
			n++;
			if(changeYPos)
				card.setYPos(mStartCardPos[n] + (mEndCardPos[n] - mStartCardPos[n]) * (viewHeight - startHeight) / (endHeight - startHeight));
			n++;
			card.draw(canvas, null);
		}
	}

	private void finishMoving() {
		// The null check makes a second call, from both cancel and the end callback, do nothing.
		if(mAnimation != null) {
			mAnimation = null;

			mCards.clear();
			setVisibility(View.INVISIBLE);
			Game game = mGamePage.getGame();
			
			// A fast run only requests correction, which correctAndRedrawIfNeed does later;
			// otherwise the pile, or the pack when no pile was given, is corrected and redrawn
			// now.
			if(mFastRun)
				game.needCorrect();
			else if(mToPile == null) {
				game.pack.correct();
				mGamePage.invalidateGameView(game.pack.bounds);
			} else {
				mToPile.correct();
				mGamePage.invalidateGameView(mToPile.getCardBounds());
			}
			
			if(mFinishAction != null) {
				// Cleared before running, so an action that starts another move keeps the finish
				// action it sets.
				GameAction action = mFinishAction;
				mFinishAction = null;
				if(mFastRun) 
					action.fastRun();
				else
					action.run();
			}
			
			game.correctAndRedrawIfNeed();
		}
	}

	public void cancel() {
		if(mAnimation != null) {
			mFastRun = true;
			mAnimation.cancel();
			finishMoving();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		finishMoving();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	public Rect getStartRect() {
		return mStartBounds;
	}
}
