/*
 * Shows a popup with a game's win, loss and series counts and its current and best play time,
 * drawn straight onto a canvas with two buttons along its bottom edge. One class serves two modes,
 * chosen by the two static show methods. The statistics view has clear and close buttons. The win
 * message has start and exit buttons and may also play a victory sound on a background thread.
 * resize must run before draw, because it sets the column widths, line height, title scale and
 * popup size that draw and the touch methods read. Touch handling follows one captured button from
 * touchDown to touchUp and acts only if the finger lifts over that same button.
 */
package com.telsafen.android.ui.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.GamePlay;
import com.telsafen.android.solitaires.Statistics;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

/**
 * The Runnable is the victory-sound thread, and the MediaPlayer listener methods stop and release
 * the player when playback ends or fails.
 */
public class StatisticsPopup extends PopupContent implements DialogInterface.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {
	/**
	 * Row indexes into mRightColumn; each row pairs the label at the same index in LEFT_COLUMN_IDS
	 * with its value, so the two orders must match.
	 */
	private final static int WINS_LINE = 0;
	private final static int LOSSES_LINE = 1;
	private final static int TOTAL_LINE = 2;

	private final static int CURRENT_SERIES_LINE = 3;
	private final static int BEST_SERIES_LINE = 4;
	private final static int CURRENT_TIME_LINE = 5;
	private final static int BEST_TIME_LINE = 6;
	private final static int[] LEFT_COLUMN_IDS = { R.string.wins_text,
		R.string.losses_text, R.string.total_text,
		R.string.current_series, R.string.best_series,
		R.string.current_time_text, R.string.best_time_text };

	/**
	 * Each button array has two entries; draw and resize read indexes 0 and 1 directly as the left
	 * and right buttons.
	 */
	private final static int[] WIN_BUTTONS = { R.string.start_button,
		R.string.exit_button };

	private final static int[] STATISTICS_BUTTON = { R.string.clear_button,
		R.string.close_button };

	private final GamePlay mGame;
	private final boolean mWinPopup;

	private final int[] mButtons;
	private final String[] mButtonText;
	private final String[] mRightColumn = new String[LEFT_COLUMN_IDS.length];
	/**
	 * Title lines; the second stays null unless resize splits the win message in two.
	 */
	private String[] mTitle = new String[2];

	private int mTopPadding, mRightColumnWidth, mLeftColumnWidth;
	private int mLineHeight, mTablePadding, mButtonHeight, mTitleWidth, mTitleHeight;
	private float mTitleScale;

	/**
	 * mCaptureButton is the button under the first touch and mPressedButton the one drawn
	 * highlighted; both are -1 for none, and they differ while a finger is dragged off the
	 * captured button.
	 */
	private int mCaptureButton = -1;
	private int mPressedButton = -1;

	private final Paint mTextPaint = new Paint();
	private final Paint mButtonPaint = new Paint();
	private final Rect rect = new Rect();
	private final RectF rect_f = new RectF();
	private final Paint.FontMetrics fm = new Paint.FontMetrics();
	/**
	 * Read and written only inside synchronized code, because the sound thread publishes it while
	 * touch handling and player callbacks clear it.
	 */
	private MediaPlayer mPlayer;
	/** Set by stopPlayer, so a player the background thread makes afterwards is released, not kept. */
	private boolean mStopped;

	private StatisticsPopup (MainActivity activity, GamePlay game, boolean win_popup) {
		super(activity);
		mGame = game;
		mWinPopup = win_popup;

		mButtons = mWinPopup ? WIN_BUTTONS : STATISTICS_BUTTON;
		mButtonText = new String[mButtons.length];
		for (int i = 0; i < mButtons.length; i++)
			mButtonText[i] = activity.getString(mButtons[i]);
		mTitle[0] = activity.getString(win_popup ? R.string.win_message : R.string.command_statistics);

		fillRightColumn();

		// The sound thread starts only for the win popup, when a victory sound is set and the
		// ringer is in normal mode, so silent and vibrate modes stay quiet.
		if (win_popup && (mActivity.mSettings.getVictorySound() != null)) {
			AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				(new Thread(this, "Victory sound")).start();
		}
	}

	public static final void showStatistics(GamePlay game) {
		MainActivity activity = (MainActivity) game.getActivity();
		StatisticsPopup popup = new StatisticsPopup(activity, game, false);
		activity.mPopupLayer.show(popup);
	}

	public static final void showWinMessage(GamePlay game) {
		MainActivity activity = (MainActivity) game.getActivity();
		StatisticsPopup popup = new StatisticsPopup(activity, game, true);
		activity.mPopupLayer.show(popup);
	}

	/**
	 * Copies formatted values from the game's statistics into the right column; it runs at
	 * construction and again after the statistics are cleared, so the table shows the new values.
	 */
	private void fillRightColumn() {
		Statistics statistics = mGame.mStatistics;
		mRightColumn[WINS_LINE] = statistics.getWins();
		mRightColumn[LOSSES_LINE] = statistics.getLosses();
		mRightColumn[TOTAL_LINE] = statistics.getTotal();
		mRightColumn[CURRENT_SERIES_LINE] = statistics.getCurrentSeries();
		mRightColumn[BEST_SERIES_LINE] = statistics.getBestSeries();
		// The play time is divided by 1000 into whole seconds. For example, 3725 s shows as
		// "1:02:05" and 125 s as "2:05".
		int time = (int) (mGame.getTime() / 1000);
		if (time >= 3600)
			mRightColumn[CURRENT_TIME_LINE] = String.format("%d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
		else
			mRightColumn[CURRENT_TIME_LINE] = String.format("%d:%02d", time / 60, time % 60);

		mRightColumn[BEST_TIME_LINE] = statistics.getBestTime();
	}

	@Override
	public boolean hasVerticalPadding() {
		return false;
	}

	@Override
	public void resize(int min_width, int max_width, int max_height) {
		// Text is measured at the base size here; the title loop below changes the paint's size,
		// which is why draw resets it again.
		initTextPaint();

		mTopPadding = (int) (Theme.POPUP_PADDING.getSize() * mScale);

		// The win title is rebuilt on each resize, so a split made in portrait is undone in
		// landscape.
		if (mWinPopup) {
			mTitle[0] = mActivity.getString(R.string.win_message);
			mTitle[1] = null;
			// In portrait the message is split after its first run of '!' marks, dropping one
			// following space, newline or tab; for example "You won!! Play again" becomes "You
			// won!!" and "Play again". No split happens when there is no '!' or the marks end the
			// text.
			if (max_width < max_height) {
				String title = mTitle[0];
				int pos = title.indexOf('!') + 1;
				if (pos > 0) {
					int len = title.length();
					while (pos < len && title.charAt(pos) == '!')
						pos++;
					if (pos < len) {
						mTitle[0] = title.substring(0, pos);
						switch (title.charAt(pos)) {
						case ' ':
						case '\n':
						case '\t':
							pos++;
						}
						mTitle[1] = title.substring(pos);
					}
				}
			}
		}
		
		mRightColumnWidth = 0;
		mLeftColumnWidth = 0;

		for (int id : LEFT_COLUMN_IDS)
			mLeftColumnWidth = Math.max(mLeftColumnWidth,
					(int) mTextPaint.measureText(mActivity.getString(id)));

		for (String text : mRightColumn)
			mRightColumnWidth = Math.max(mRightColumnWidth, (int) mTextPaint.measureText(text));

		mTextPaint.getFontMetrics(fm);
		// Each table row is twice the font's ascent high, and the table gets one ascent of padding
		// above and below.
		mLineHeight = (int) (-fm.ascent * 2);
		mTablePadding = (int) -fm.ascent;

		// Buttons are twice the full font height tall, and each button's width adds that height as
		// a margin to the wider label.
		mButtonHeight = ((int) (fm.bottom - fm.top)) * 2;
		int button_width = mButtonHeight + Math.max(
				(int) mTextPaint.measureText(mButtonText[0]), (int) mTextPaint
						.measureText(mButtonText[1]));

		// Shrinks the title from 1.5 times the base text size in steps of 0.1 until its widest
		// line fits max_width; for a two-line title the heights of both lines are summed.
		mTitleScale = 1.6f;
		do {
			mTitleScale -= 0.1f;
			mTextPaint.setTextSize(18.0f * mScale * mTitleScale);
			mTextPaint.getTextBounds(mTitle[0], 0, mTitle[0].length(), rect);
			mTitleWidth = rect.width();
			mTitleHeight = rect.height();
			if (mTitle[1] != null) {
				mTextPaint.getTextBounds(mTitle[1], 0, mTitle[1].length(), rect);
				mTitleWidth = Math.max(mTitleWidth, rect.width());
				mTitleHeight += rect.height();
			}
		} while (mTitleWidth > max_width);

		int separator = (int) (8.0f * mScale);

		// The popup is as wide as the widest of the table, the title, and two buttons with a
		// separator, but no wider than max_width; a table that then does not fit is compressed in
		// draw.
		mWidth = Math.max(mLeftColumnWidth + mRightColumnWidth + separator,
				Math.max(mTitleWidth, button_width * 2 + separator));
		if (mWidth > max_width)
			mWidth = max_width;
		
		int i = (mWidth - separator) / 2;

		// When the natural height is too tall, the rows share the space that is left; if that
		// would make a row shorter than one text line, rows keep a full line height and the table
		// padding absorbs the difference instead.
		mHeight = mTopPadding + mTitleHeight + mButtonHeight + mLineHeight * LEFT_COLUMN_IDS.length + mTablePadding * 2;
		if (mHeight > max_height) {
			mHeight = max_height;
			mLineHeight = (mHeight - mTopPadding - mTitleHeight - mButtonHeight - mTablePadding * 2) / LEFT_COLUMN_IDS.length;
			if (mLineHeight < fm.bottom - fm.top) {
				mLineHeight = (int) (fm.bottom - fm.top);
				mTablePadding = (max_height - mTopPadding - mTitleHeight - mButtonHeight - mLineHeight
						* LEFT_COLUMN_IDS.length) / 2;
			}
		}
	}

	private void initTextPaint() {
		mTextPaint.reset();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(18.0f * mScale);
		mTextPaint.setColor(Theme.POPUP_TEXT_COLOR.getColor());
	}

	@Override
	public void draw(Canvas canvas, int left, int top) {
		// The paint is reset because resize and drawButton leave it with other sizes, colors or
		// scales.
		initTextPaint();
		mTextPaint.getFontMetrics(fm);
		int half_width = mWidth / 2;
		int left_x, right_x;
		int separator = (int) (8.0f * mScale);
		boolean compress = false;
		// If both columns and the separator fit, the pair is centered. Otherwise the table is
		// compressed: the left column starts at the edge, the separator is capped at 8 pixels, and
		// the right column follows the left one when that fits in half the width or is
		// right-aligned otherwise. Texts that still overflow their column are squeezed
		// horizontally.
		if (mLeftColumnWidth + mRightColumnWidth + separator <= mWidth) {
			left_x = (mWidth - mLeftColumnWidth - mRightColumnWidth - separator) / 2;
			right_x = left_x + mLeftColumnWidth + separator;
		} else {
			if (separator > 8)
				separator = 8;
			left_x = 0;
			compress = true;
			if (mLeftColumnWidth <= half_width)
				right_x = mLeftColumnWidth + separator;
			else
				right_x = mWidth - mRightColumnWidth;
		}

		float left_width = right_x - left_x - separator;
		float right_width = mWidth - right_x;

		// Tracks the paint's horizontal scale, so setTextScaleX is called only when a row needs a
		// different one.
		float current_text_scale = 1;

		// Baseline of the first row: because fm.ascent is negative, the last term adds half a row
		// plus half the ascent. With the unshrunk row height of two ascents, this puts the
		// baseline 1.5 ascents below the row top.
		int table_y = mTopPadding + top + mTitleHeight + mTablePadding + (mLineHeight - (int) fm.ascent) / 2;

		int y = table_y;
		left_x += left;
		right_x += left;
		for (int id : LEFT_COLUMN_IDS) {
			String text = mActivity.getString(id);

			float text_scale = 1;
			if (compress) {
				float text_width = mTextPaint.measureText(text);
				if (text_width > left_width)
					text_scale = left_width / text_width;
			}

			if (text_scale != current_text_scale) {
				mTextPaint.setTextScaleX(text_scale);
				current_text_scale = text_scale;
			}

			canvas.drawText(text, left_x, y, mTextPaint);
			y += mLineHeight;
		}

		y = table_y;
		for (String text : mRightColumn) {
			float text_scale = 1;
			if (compress) {
				float text_width = mTextPaint.measureText(text);
				if (text_width > right_width)
					text_scale = right_width / text_width;
			}

			if (text_scale != current_text_scale) {
				mTextPaint.setTextScaleX(text_scale);
				current_text_scale = text_scale;
			}

			canvas.drawText(text, right_x, y, mTextPaint);
			y += mLineHeight;
		}

		// The title is drawn with the same paint, so any squeeze left over from the table is
		// undone first.
		if (1f != current_text_scale)
			mTextPaint.setTextScaleX(1f);

		mTextPaint.setTextSize(18.0f * mScale * mTitleScale);
		mTextPaint.getTextBounds(mTitle[0], 0, mTitle[0].length(), rect);
		// Subtracting rect.top lowers the baseline by the text's height above it, so the first
		// line's top sits at mTopPadding; the second line's bottom sits at the end of the title
		// area.
		canvas.drawText(mTitle[0], left + (mWidth - rect.width()) / 2, top - rect.top + mTopPadding, mTextPaint);
		if (mTitle[1] != null) {
			mTextPaint.getTextBounds(mTitle[1], 0, mTitle[1].length(), rect);
			canvas.drawText(mTitle[1], left + (mWidth - rect.width()) / 2, mTopPadding + top + mTitleHeight - rect.bottom, mTextPaint);
		}
		
		// The buttons fill the bottom mButtonHeight of the popup and reach mTopPadding past each
		// side into the popup's padding, matching the hit area in getTouchButton; a vertical line
		// splits them at the center.
		int button_top = mHeight + top - mButtonHeight;
		int popup_center = left + mWidth / 2;

		mButtonPaint.setColor(Theme.POPUP_BORDER_COLOR.getColor());
		mButtonPaint.setStyle(Paint.Style.STROKE);
		mButtonPaint.setStrokeWidth(Theme.POPUP_BORDER.getSize() * mScale);
		canvas.drawLine(left - mTopPadding, button_top, left + mWidth + mTopPadding, button_top, mButtonPaint);
		canvas.drawLine(popup_center, button_top, popup_center, mHeight + top, mButtonPaint);

		rect_f.set(left - mTopPadding, button_top, popup_center, button_top + mButtonHeight);
		drawButton(canvas, mButtonText[0], mPressedButton == 0);

		rect_f.set(popup_center, button_top, left + mWidth + mTopPadding, button_top + mButtonHeight);
		drawButton(canvas, mButtonText[1], mPressedButton == 1);
	}

	/**
	 * Draws a label centered in rect_f, which the caller must set first; a label wider than the
	 * rect minus 8 pixels is squeezed horizontally, and the pressed button uses the highlight
	 * color.
	 */
	private void drawButton(Canvas canvas, String text, boolean pressed) {
		initTextPaint();

		if (pressed)
			mTextPaint.setColor(Theme.HIGHLIGHT_COLOR.getColor());

		float text_width = mTextPaint.measureText(text);
		if (text_width > rect_f.width() - 8) {
			mTextPaint.setTextScaleX((rect_f.width() - 8) / text_width);
			text_width = mTextPaint.measureText(text);
		}

		mTextPaint.getFontMetrics(fm);

		// Centers the text's ascent-to-descent box in the rect, then subtracts the ascent to get
		// the baseline.
		canvas.drawText(text, (rect_f.right + rect_f.left - text_width) / 2,
				(rect_f.bottom + rect_f.top - (fm.descent - fm.ascent)) / 2 - fm.ascent, mTextPaint);
	}

	@Override
	public boolean isCancelable() {
		return !mWinPopup;
	}

	@Override
	public boolean outsideTouchDownd(int x, int y) {
		return mWinPopup;
	}

	/**
	 * Only the statistics view closes on cancel and resumes the game's clock; the win popup
	 * ignores cancel and is left through its buttons.
	 */
	@Override
	public boolean onCancel() {
		if (!mWinPopup) {
			mActivity.mPopupLayer.hide(this, true);
			mGame.resumeTime();
		}
		return false;
	}

	@Override
	public boolean touchDown(int x, int y) {
		// A touch is captured and consumed only when it starts on a button; other touches return
		// false.
		mCaptureButton = getTouchButton(x, y);
		if (mCaptureButton >= 0) {
			mPressedButton = mCaptureButton;
			mActivity.mPopupLayer.invalidate();
			return true;
		}

		return false;
	}

	@Override
	public void touchUp(int x, int y) {
		// The action runs only when the finger lifts over the button it went down on; any other
		// release just clears the highlight.
		if (mCaptureButton >= 0 && mCaptureButton == getTouchButton(x, y)) {
			switch (mButtons[mCaptureButton]) {
			case R.string.close_button:
				mActivity.mPopupLayer.hide(this, true);
				mGame.resumeTime();
				break;
			case R.string.clear_button:
				// The highlight is cleared before the dialog opens, because the popup stays shown;
				// choosing yes calls onClick below.
				mPressedButton = -1;
				mCaptureButton = -1;
				mActivity.mPopupLayer.invalidate();
				AlertDialog.Builder builder = new AlertDialog.Builder(mGame.getActivity());
				builder.setMessage(R.string.clear_question);
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.no, null);
				builder.setPositiveButton(R.string.yes, this);
				builder.show();
				break;
			case R.string.start_button:
				// The sound is stopped before the win popup is left, so playback does not go on
				// after it.
				stopPlayer();
				mActivity.mPopupLayer.hide(this, false);
				mGame.newGame();
				break;
			case R.string.exit_button:
				stopPlayer();
				mActivity.mPopupLayer.hide(this, false);
				mActivity.mSettings.deleteCurrentGameId();
				mActivity.pageBack();
				break;
			}
		} else {
			mPressedButton = -1;
			mCaptureButton = -1;
			mActivity.mPopupLayer.invalidate();
		}
	}

	@Override
	public void touchMove(int x, int y) {
		if (mCaptureButton >= 0) {
			int button = getTouchButton(x, y);
			// Dragging off the captured button removes the highlight and dragging back restores
			// it; invalidate is called only when that state changes.
			if (button == mCaptureButton) {
				if (mPressedButton != button) {
					mPressedButton = button;
					mActivity.mPopupLayer.invalidate();
				}
			} else if (mPressedButton >= 0) {
				mPressedButton = -1;
				mActivity.mPopupLayer.invalidate();
			}
		}
	}

	@Override
	public void touchCancel() {
		if (mCaptureButton >= 0) {
			mPressedButton = -1;
			mCaptureButton = -1;
			mActivity.mPopupLayer.invalidate();
		}
	}

	/**
	 * Coordinates are relative to the content's top-left corner. The band covers the bottom
	 * mButtonHeight rows plus the side padding and is split at half the width, so with mWidth 300
	 * a touch at x = 150 gives button 1.
	 */
	private int getTouchButton(int x, int y) {
		if (x >= -mTopPadding && x < mWidth + mTopPadding && y < mHeight
				&& y >= mHeight - mButtonHeight)
			return x < mWidth / 2 ? 0 : 1;

		return -1;
	}

	/**
	 * Runs when the clear confirmation is accepted: the statistics are cleared, and the table is
	 * refilled and redrawn.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mGame.mStatistics.clear();
		fillRightColumn();
		mActivity.mPopupLayer.invalidate();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		stopPlayer();
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		stopPlayer();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Reached for players that run prepares with prepareAsync.
		player.start();
	}

	/**
	 * Synchronized with the publish step in run, so each player is released either here or, if it
	 * is made later, by run once it sees mStopped. stop can throw IllegalStateException in a state
	 * where stopping is not allowed; reset and release still follow.
	 */
	private synchronized void stopPlayer() {
		mStopped = true;
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void run() {
		String sound_file = mActivity.mSettings.getVictorySound();
		if (sound_file != null) {
			try {
				// Waits a quarter second before loading the sound.
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			MediaPlayer player = null;
			try {
				// An empty setting selects the bundled applause resource; any other value is used
				// as the data source and prepared asynchronously, so it starts in onPrepared.
				if (sound_file.length() == 0) {
					player = MediaPlayer.create(mActivity, R.raw.applause);
					player.setOnPreparedListener(this);
					player.setOnCompletionListener(this);
					player.setOnErrorListener(this);
					// MediaPlayer.create returns an already prepared player, so onPrepared is not called
					player.start();
				} else {
					player = new MediaPlayer();
					player.setOnPreparedListener(this);
					player.setOnCompletionListener(this);
					player.setOnErrorListener(this);
					player.setDataSource(sound_file);
					player.prepareAsync();
				}
				// Publishes the player only if stopPlayer has not run in the meantime; otherwise
				// it is released at once.
				synchronized (this) {
					if (mStopped)
						player.release();
					else
						mPlayer = player;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the half-built player is released and no sound plays.
				if (player != null)
					player.release();
			}
		}
	}
}
