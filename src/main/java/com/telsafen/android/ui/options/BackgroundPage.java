/*
 * Lists the background choices as rows in a fixed order: the fill pattern, two colours, one row
 * per built-in image and a final gallery row. The chosen image is a string held by
 * mActivity.mBackground. It is empty for the pattern, "*" followed by an index for a built-in
 * image, and any other value is a file path from the gallery. Picking an image stores that string
 * and calls mActivity.applyTheme. This page's applyTheme rebuilds the pattern sample before the
 * list is refreshed.
 */
package com.telsafen.android.ui.options;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Background;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.gallery.GalleryListener;
import com.telsafen.android.ui.gallery.GalleryPage;
import com.telsafen.android.ui.popup.ColorPopup;
import com.telsafen.android.ui.popup.GradientPatternPopup;

/**
 * The table background: the fill pattern and its two colours, a built-in image, or an image
 * picked in the gallery.
 */
public class BackgroundPage extends ThemeListPage implements GalleryListener {
	/**
	 * Row positions. BUILTIN is also the first built-in image row, so position - BUILTIN is the
	 * image index.
	 */
	private static final int PATTERN = 0, COLOR1 = 1, COLOR2 = 2, BUILTIN = 3;

	private Bitmap mPatternBitmap;

	public BackgroundPage(MainActivity activity) {
		super(activity, R.string.background);
		updatePatternBitmap();
	}

	/** The sample of the current pattern shown in its row. */
	public void updatePatternBitmap() {
		Background background = mActivity.mBackground;
		// A new 48x40px sample is made on each call, drawn with the current colours and pattern
		// size.
		mPatternBitmap = Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888);
		Background.drawGradientSample(new Canvas(mPatternBitmap), new Rect(0, 0, 48, 40), background.getColor1(),
				background.getColor2(), (int) Theme.BACKGROUND_PATTERN.getSize(), new Paint(), new Rect());
	}

	@Override
	public void applyTheme() {
		updatePatternBitmap();
		super.applyTheme();
	}

	@Override
	protected int getItemCount() {
		// Example: 5 built-in images give 3 + 5 + 1 = 9 rows, with images at positions 3 to 7 and
		// the gallery at 8.
		return BUILTIN + Background.BUILTIN_IDS.length + 1;
	}

	@Override
	protected String getItemName(int position) {
		switch (position) {
			case PATTERN: return mActivity.getString(R.string.fill_pattern);
			case COLOR1: return mActivity.getString(R.string.background_color1);
			case COLOR2: return mActivity.getString(R.string.background_color2);
		}
		if (position < getItemCount() - 1)
			return mActivity.getString(R.string.background_builtin, position - BUILTIN + 1);
		return mActivity.getString(R.string.background_gallery);
	}

	@Override
	protected String getItemText(int position) {
		// Only the row that matches the current image string gets the chosen label. The two colour
		// rows never have a second text.
		String image = mActivity.mBackground.getImage();
		boolean chosen;
		if (position == PATTERN)
			chosen = image.length() == 0;
		else if (position < BUILTIN)
			return null;
		else if (position < getItemCount() - 1)
			chosen = image.equals("*" + (position - BUILTIN));
		else
			chosen = image.length() > 0 && !image.startsWith("*");
		return chosen ? mActivity.getString(R.string.background_chosen) : null;
	}

	@Override
	protected Bitmap getItemImage(int position) {
		switch (position) {
			case PATTERN: return mPatternBitmap;
			case COLOR1: return getColorImage(Theme.BACKGROUND_COLOR1.getColor());
			case COLOR2: return getColorImage(Theme.BACKGROUND_COLOR2.getColor());
		}
		if (position < getItemCount() - 1)
			return Utils.loadBitmap(mActivity.getResources(), Background.BUILTIN_IDS[position - BUILTIN]);
		return null;
	}

	@Override
	protected void onItemClick(int position) {
		switch (position) {
			case PATTERN:
				mActivity.mPopupLayer.show(new GradientPatternPopup(this));
				return;
			case COLOR1:
				mActivity.mPopupLayer.show(new ColorPopup(mActivity, Theme.BACKGROUND_COLOR1));
				return;
			case COLOR2:
				mActivity.mPopupLayer.show(new ColorPopup(mActivity, Theme.BACKGROUND_COLOR2));
				return;
		}
		if (position < getItemCount() - 1) {
			// The stored index counts from 0, unlike the shown number.
			mActivity.mBackground.setImage("*" + (position - BUILTIN));
			mActivity.applyTheme();
		} else
			mActivity.showPage(new GalleryPage(mActivity, this), true);
	}

	@Override
	public void onImageSelected(String file_path) {
		mActivity.mBackground.setImage(file_path);
		mActivity.applyTheme();
	}
}
