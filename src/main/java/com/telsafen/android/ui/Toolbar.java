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
 * longest one whose buttons keep a minimum width.
 */
public class Toolbar extends View {
	private Command[][] rows = new Command[0][];
	private Command[] buttons = new Command[0];
	private final HashSet<Command> disabled = new HashSet<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Command.Listener listener;
	private int pressed = -1;

	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Command.Listener listener) { this.listener = listener; }

	public void setButtons(Command[][] rows) {
		this.rows = rows;
		chooseRow(getWidth());
		invalidate();
	}

	public Command[] getButtons() { return buttons; }

	/** Returns whether the button is on the shown row. */
	public boolean setEnabled(Command command, boolean enabled) {
		boolean changed = enabled ? disabled.remove(command) : disabled.add(command);
		if (changed)
			invalidate();
		for (Command button : buttons)
			if (button == command)
				return true;
		return false;
	}

	public boolean isEnabled(Command command) { return !disabled.contains(command); }

	private float getScale() { return getResources().getDisplayMetrics().density; }

	private void chooseRow(int width) {
		Command[] row = rows.length > 0 ? rows[0] : new Command[0];
		float minWidth = 56 * getScale();
		for (Command[] r : rows)
			if (r.length * minWidth <= width && r.length >= row.length)
				row = r;
		buttons = row;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (52 * getScale());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chooseRow(w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buttons.length == 0)
			return;
		BaseActivity activity = (BaseActivity) getContext();
		UiTheme theme = activity.getUiTheme();
		canvas.drawColor(theme.getBackgroundColor());
		float width = getWidth() / (float) buttons.length;
		float scale = getScale();
		int iconSize = (int) (24 * scale);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * scale);
		for (int i = 0; i < buttons.length; i++) {
			Command command = buttons[i];
			boolean enabled = isEnabled(command);
			int color = enabled ? theme.getIconColor() : theme.getDisabledTextColor();
			int center = (int) (width * i + width / 2);
			if (i == pressed) {
				paint.setColor(theme.getDisabledTextColor());
				canvas.drawRect(width * i, 0, width * (i + 1), getHeight(), paint);
			}
			Drawable icon = command.getIcon(getContext(), color);
			if (icon != null) {
				icon.setBounds(center - iconSize / 2, (int) (4 * scale), center + iconSize / 2, (int) (4 * scale) + iconSize);
				icon.draw(canvas);
			}
			paint.setColor(enabled ? theme.getTextColor() : theme.getDisabledTextColor());
			canvas.drawText(getContext().getString(command.getTextId()), center, getHeight() - 6 * scale, paint);
		}
	}

	private int buttonAt(float x) {
		if (buttons.length == 0 || getWidth() == 0)
			return -1;
		int index = (int) (x * buttons.length / getWidth());
		return index >= 0 && index < buttons.length ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressed = buttonAt(event.getX());
				invalidate();
				return pressed >= 0;
			case MotionEvent.ACTION_UP:
				int index = buttonAt(event.getX());
				boolean hit = index >= 0 && index == pressed;
				pressed = -1;
				invalidate();
				if (hit && isEnabled(buttons[index]) && listener != null)
					listener.doCommand(buttons[index], null);
				return true;
			case MotionEvent.ACTION_CANCEL:
				pressed = -1;
				invalidate();
				return true;
		}
		return false;
	}
}
