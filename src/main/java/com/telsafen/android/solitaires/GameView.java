package com.telsafen.android.solitaires;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a game's table and passes touches to a game being played.
 */
public class GameView extends View {
	private Game game;

	public GameView(Context context) {
		super(context);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Game getGame() { return game; }

	public void setGame(Game game) {
		this.game = game;
		if (game != null && getWidth() > 0)
			game.setScreenSize(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * A preview; sketch previews are laid out at once even before the view has a size.
	 */
	public void setGame(GamePreview preview, boolean sketch) {
		setGame(preview);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (game != null)
			game.setScreenSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (game != null)
			game.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (game instanceof GamePlay)
			return ((GamePlay) game).onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
