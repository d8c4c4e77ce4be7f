/*
 * Gives subclasses a list page whose rows the adapter draws from five hooks: count, name, optional
 * text, optional image and click. The adapter keeps no data of its own, and every getView asks the
 * hooks again, so update only has to make the list redraw. update runs when the page becomes
 * visible and after a theme change, so rows pick up both changed values and new theme colours.
 */
package com.telsafen.android.ui.options;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.ui.GameActivityPage;
import com.telsafen.android.ui.MainActivity;

/**
 * A titled page with a list of rows: a name, a line telling the current value and an image of it.
 * The rows are read again whenever the theme changes.
 */
public abstract class ThemeListPage extends GameActivityPage implements AdapterView.OnItemClickListener {
	/**
	 * One grey stroke paint, shared by every page, for the frame drawn around each colour sample.
	 */
	private static final android.graphics.Paint FRAME = new android.graphics.Paint();
	static {
		FRAME.setStyle(android.graphics.Paint.Style.STROKE);
		FRAME.setColor(0xFF808080);
	}
	public final MainActivity mActivity;
	public final ListView mList;

	/**
	 * Items and ids are just positions; each subclass maps a position to its own data.
	 */
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row still holds its old values, so every field below is set again, not
			// only after inflating.
			if (view == null)
				view = mActivity.inflateView(R.layout.theme_list_item, null);
			TextView name = view.findViewById(R.id.ThemeItem_Name);
			name.setText(getItemName(position));
			name.setTextColor(mActivity.getUiTheme().getTextColor());
			TextView text = view.findViewById(R.id.ThemeItem_Text);
			String value = getItemText(position);
			text.setText(value);
			// GONE drops the value line from the row when there is no value.
			text.setVisibility(value == null ? View.GONE : View.VISIBLE);
			text.setTextColor(mActivity.getUiTheme().getDisabledTextColor());
			ImageView image = view.findViewById(R.id.ThemeItem_Image);
			Bitmap bitmap = getItemImage(position);
			image.setImageBitmap(bitmap);
			// INVISIBLE, unlike the text's GONE, keeps the image's space in the row when there is
			// no image.
			image.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	};

	public ThemeListPage(MainActivity activity, int titleId) {
		super(activity, R.layout.theme_list_page, titleId);
		mActivity = activity;
		mList = (ListView) findViewById(R.id.ThemeList_List);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	protected abstract int getItemCount();

	protected abstract String getItemName(int position);

	/** The current value, or null for none. */
	protected abstract String getItemText(int position);

	protected abstract Bitmap getItemImage(int position);

	protected abstract void onItemClick(int position);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(position);
	}

	public void update() {
		// The adapter refresh covers a changed count, and invalidateViews makes the visible rows
		// go through getView again, so colours taken from the theme there are applied.
		mAdapter.notifyDataSetChanged();
		mList.invalidateViews();
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		update();
	}

	@Override
	public void onVisible() {
		update();
	}

	/** A sample of a colour for a row. */
	protected static Bitmap getColorImage(int color) {
		// The bitmap is 48 by 40 pixels; the 0.5 insets place the frame's stroke on pixel centres
		// along the bitmap's edges.
		Bitmap image = Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		new android.graphics.Canvas(image).drawRect(0.5f, 0.5f, 47.5f, 39.5f, FRAME);
		return image;
	}
}
