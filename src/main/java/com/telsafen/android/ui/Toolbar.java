/*
 * Draws a strip of command buttons and turns touches on it into commands. setButtons stores
 * several candidate rows, and chooseRow, run again from onSizeChanged, decides which row fits the
 * current length: the width, or the height when vertical. onDraw gives each shown button an equal
 * share of that length. onTouchEvent maps a touch coordinate along the same axis to a button index
 * and calls the listener only when press and release land on the same enabled button. Disabled
 * state is kept per command, apart from the rows, so it holds whichever row is shown.
 */
package com.telsafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telsafen.android.solitaires.Command;

import java.util.HashSet;

/**
 * A row of command buttons, each an icon with its word under it. Of the given rows it shows the
 * longest one whose buttons keep a minimum width; a vertical toolbar stacks them and counts the
 * height instead.
 */
public class Toolbar extends View {
	/**
	 * All candidate rows; buttons is the one of them being shown and drawn.
	 */
	private Command[][] rows = new Command[0][];
	private Command[] buttons = new Command[0];
	/**
	 * Holds commands rather than indexes, so a command stays disabled when chooseRow switches to a
	 * row where it sits at another place.
	 */
	private final HashSet<Command> disabled = new HashSet<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Command.Listener listener;
	/**
	 * Index into buttons of the button under the finger, or -1 when none is pressed.
	 */
	private int pressed = -1;
	private boolean vertical;

	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Command.Listener listener) { this.listener = listener; }

	public void setButtons(Command[][] rows) {
		this.rows = rows;
		// Before the first layout the length is 0, so only an empty row passes the fit test and
		// buttons falls back to the first row; onSizeChanged then picks again with the real size.
		chooseRow(getLength());
		invalidate();
	}

	public Command[] getButtons() { return buttons; }

	public void setVertical(boolean vertical) {
		if (this.vertical == vertical)
			return;
		this.vertical = vertical;
		requestLayout();
	}

	private int getLength() { return vertical ? getHeight() : getWidth(); }

	/** Returns whether the button is on the shown row. */
	public boolean setEnabled(Command command, boolean enabled) {
		// HashSet.add and remove return true only when the set really changes, so repeated calls
		// with the same value do not redraw.
		boolean changed = enabled ? disabled.remove(command) : disabled.add(command);
		if (changed)
			invalidate();
		// Compares by identity, so only the same Command object counts as shown.
		for (Command button : buttons)
			if (button == command)
				return true;
		return false;
	}

	public boolean isEnabled(Command command) { return !disabled.contains(command); }

	private float getScale() { return getResources().getDisplayMetrics().density; }

	/**
	 * Starts from the first row so that something is shown even when no row fits. It then takes
	 * the longest row whose buttons each get at least 56dp, or 48dp when vertical, and a later row
	 * wins a tie through >=. Example: width 360px at density 2 gives a minimum of 112px; rows of
	 * 3, 4 and 2 buttons need 336, 448 and 224, so the row of 3 is chosen.
	 */
	private void chooseRow(int width) {
		Command[] row = rows.length > 0 ? rows[0] : new Command[0];
		float minWidth = (vertical ? 48 : 56) * getScale();
		for (Command[] r : rows)
			if (r.length * minWidth <= width && r.length >= row.length)
				row = r;
		buttons = row;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A horizontal bar is 52dp high and takes the width its parent offers; a vertical one is
		// 64dp wide and takes the offered height.
		int height = (int) (52 * getScale());
		if (vertical)
			setMeasuredDimension(resolveSize((int) (64 * getScale()), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		else
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The row is chosen again from the new length along the toolbar's axis.
		chooseRow(vertical ? h : w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buttons.length == 0)
			return;
		BaseActivity activity = (BaseActivity) getContext();
		UiTheme theme = activity.getUiTheme();
		canvas.drawColor(theme.getBackgroundColor());
		// The share of each button along the axis; when vertical, this is a height.
		float width = getLength() / (float) buttons.length;
		float scale = getScale();
		int iconSize = (int) (24 * scale);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * scale);
		for (int i = 0; i < buttons.length; i++) {
			Command command = buttons[i];
			boolean enabled = isEnabled(command);
			int color = enabled ? theme.getIconColor() : theme.getDisabledTextColor();
			// Middle of button i along the axis. Example: length 300 with 3 buttons gives shares
			// of 100 and centres at 50, 150 and 250.
			int center = (int) (width * i + width / 2);
			// The pressed highlight is drawn before the canvas is moved, so it fills the whole
			// cell across the bar.
			if (i == pressed) {
				paint.setColor(theme.getDisabledTextColor());
				if (vertical)
					canvas.drawRect(0, width * i, getWidth(), width * (i + 1), paint);
				else
					canvas.drawRect(width * i, 0, width * (i + 1), getHeight(), paint);
			}
			// A vertical toolbar draws each button as a horizontal one 52 high, moved into its place.
			canvas.save();
			// Shifting x by half the view width minus centre puts the button's centre in the
			// middle of the bar. The y shift centres the 52dp block inside the cell.
			if (vertical)
				canvas.translate(getWidth() / 2f - center, width * i + (width - 52 * scale) / 2);
			// The word's baseline sits 6dp above the bottom of the button.
			int bottom = vertical ? (int) (52 * scale) : getHeight();
			Drawable icon = command.getIcon(getContext(), color);
			if (icon != null) {
				icon.setBounds(center - iconSize / 2, (int) (4 * scale), center + iconSize / 2, (int) (4 * scale) + iconSize);
				icon.draw(canvas);
			}
			paint.setColor(enabled ? theme.getTextColor() : theme.getDisabledTextColor());
			canvas.drawText(getContext().getString(command.getTextId()), center, bottom - 6 * scale, paint);
			canvas.restore();
		}
	}

	private int buttonAt(float x) {
		// Avoids dividing by zero before layout or when no row is shown.
		if (buttons.length == 0 || getLength() == 0)
			return -1;
		// Example: x = 250 with 3 buttons over 300px gives 750 / 300 = 2. A touch past the end
		// gives an index of at least the button count and so returns -1.
		int index = (int) (x * buttons.length / getLength());
		return index >= 0 && index < buttons.length ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressed = buttonAt(vertical ? event.getY() : event.getX());
				invalidate();
				// Returning false on a miss means this view does not receive the rest of that
				// gesture.
				return pressed >= 0;
			case MotionEvent.ACTION_UP:
				int index = buttonAt(vertical ? event.getY() : event.getX());
				// A tap counts only when it is released on the button it was pressed on. A
				// disabled button still shows the highlight but runs nothing.
				boolean hit = index >= 0 && index == pressed;
				pressed = -1;
				invalidate();
				if (hit && isEnabled(buttons[index]) && listener != null)
					listener.doCommand(buttons[index], null);
				// The release is consumed even when it ran no command.
				return true;
			case MotionEvent.ACTION_CANCEL:
				pressed = -1;
				invalidate();
				return true;
		}
		return false;
	}
}
