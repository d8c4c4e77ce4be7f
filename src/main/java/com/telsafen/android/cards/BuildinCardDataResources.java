/*
 * Supplies the bitmaps and colours for a built-in card set selected by a BuildinCards value:
 * picture cards for values 10 to 12, suit symbols and the joker. create returns LoResCardData for
 * the Russian set on displays whose smaller side is 240 or 320, and this class otherwise. When the
 * smaller display side is 320, getPicture and getMaxPictureHeight share cached strip images in
 * mHvgaPicture, cut by suit row and per-value offsets. Otherwise each picture is loaded from its
 * own resource and scaled to the requested width.
 */
package com.telsafen.android.cards;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.MainActivity;

public class BuildinCardDataResources extends CardDataResources {
	private final MainActivity mActivity;
	private final BuildinCards mCardIds;
	/**
	 * Strip images are loaded lazily and kept for the object's life, index 0 for widths up to 32
	 * and index 1 for wider cards.
	 */
	private final Bitmap [] mHvgaPicture = new Bitmap[2];
	private final Rect src_rect = new Rect();
	private final Rect dst_rect = new Rect();
	private final Paint paint = new Paint();

	private BuildinCardDataResources(MainActivity activity, BuildinCards card_ids) {
		mActivity = activity;
		mCardIds = card_ids;
	}
	
	/**
	 * A smaller side of 240 passes true and 320 passes false; any other side, or any other set,
	 * falls through to this class.
	 */
	public static CardDataResources create(MainActivity activity, BuildinCards card_ids) {
		if (card_ids == BuildinCards.Russian)
			switch (Utils.getMinDisplaySide(activity)) {
				case 240: return new LoResCardData(activity, true); 
				case 320: return new LoResCardData(activity, false); 
			}
	
		return new BuildinCardDataResources(activity, card_ids); 
	}
	
	@Override
	public Bitmap getPicture(int value, int suit, int width, int angle) {
		Bitmap picture = null;

		// If the strip can't be loaded or the bitmap can't be created, control falls through to
		// the per-card resource path below.
		if (Utils.getMinDisplaySide(mActivity) == 320 && value >= 10 && value <= 12) {			
			int n = width <= 32? 0 : 1; 
			if (mHvgaPicture[n] == null)
				mHvgaPicture[n] = Utils.loadBitmap(mActivity.getResources(), mCardIds.mHvgaPictireIds[n]);

			if (mHvgaPicture[n] != null) {				
				// The strip has four equal rows, one per suit; each value has a left x at value*2
				// and a width at value*2+1, e.g. value 11 reads entries 22 and 23.
				int h = mHvgaPicture[n].getHeight() / 4;
				int w = mCardIds.mHvgaData[n][value*2 + 1];
				src_rect.left = mCardIds.mHvgaData[n][value*2];
				src_rect.right = src_rect.left + w;
				src_rect.top = suit*h;
				src_rect.bottom = (suit + 1)*h;
				dst_rect.top = dst_rect.left = 0;
				dst_rect.right = w;
				dst_rect.bottom = h;
				picture = Utils.createBitmap(w, h);
				if (picture != null) {
					Canvas canvas = new Canvas(picture);
					canvas.drawBitmap(mHvgaPicture[n], src_rect, dst_rect, paint);
					return picture;
				}
			}
		}

		if (value < 10 || value > 12)
			return null;

		// The first index is value minus 10, so value 12 reads row 2.
		picture = Utils.loadBitmap(mActivity.getResources(), mCardIds.mPictireIds[value - 10][suit]);
		if (picture == null)
			return null;

		Bitmap image = picture;
		// Scaling keeps the aspect ratio, e.g. 200x300 at width 100 gives 100x150; an exact width
		// is copied instead, so in both branches the loaded image can be recycled below.
		if (image.getWidth() != width)
			picture = Utils.createScaledBitmap(image, width, image.getHeight()*width/image.getWidth());
		else {			
			picture = Utils.createBitmap(image.getWidth(), image.getHeight());
			if (picture != null)
				new Canvas(picture).drawBitmap(image, 0, 0, new Paint());
		}

		// If scaling or copying failed, the loaded image is returned as is, without
		// makeTranstarentAngle.
		if (picture != null) {
			makeTranstarentAngle(picture, angle);
			image.recycle();
		} else
			picture = image;

		return picture;
	}

	@Override
	public Bitmap getSuit(int suit, int width, int height) {
		Resources res = mActivity.getResources();

		// The 20-pixel set is used for widths up to 20, the 40-pixel set for wider ones.
		Bitmap image = BitmapFactory.decodeResource(res, width <=20? mCardIds.mSuit20Ids[suit] : mCardIds.mSuit40Ids[suit]);

		// Fits width first, then height: a 40x60 image into 20x25 gives height 30, which is over
		// 25, so it becomes 16x25.
		if (image.getWidth() != width || image.getHeight() > height) {
			int suit_width = width;
			int suit_height = image.getHeight()*width/image.getWidth();

			if (suit_height > height) {
				suit_height = height;
				suit_width = image.getWidth()*height/image.getHeight();
			}

			Bitmap bitmap = Bitmap.createBitmap(suit_width, suit_height, Bitmap.Config.ARGB_8888);
			// Zero is fully transparent, so any area the drawn image leaves uncovered stays clear.
			bitmap.eraseColor(0);
			Canvas canvas = new Canvas(bitmap);

			Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
			Rect dst = new Rect(0, 0, suit_width, suit_height);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(image, src, dst, paint);
			image = bitmap;
		}

		return image;
	}

	@Override
	public Bitmap getJoker(int width, int height) {
		Bitmap joker = Utils.loadBitmap(mActivity.getResources(), mCardIds.mJokerId);
		if (joker == null)
			return null;

		int joker_width = joker.getWidth();
		int joker_height = joker.getHeight();

		// Scaled only when the image is taller or wider than allowed. The result fits inside
		// width x height with the aspect ratio kept.
		if (joker_height > height || joker_width > width) {
			// Tries full height first: a 100x200 joker in 80x120 gives w = 60, so 60x120; if w
			// exceeds width, width is fitted instead.
			int w = height*joker_width/joker_height;
			if (w > width)
				return Utils.createScaledBitmap(joker, width, width*joker_height/joker_width);
			else
				return Utils.createScaledBitmap(joker, w, height);
		}
		return joker;
	}

	@Override
	public int[] getSubstrateColors() {
		return new int[]{ 0xFFFFFFFF };
	}

	@Override
	public int[] getMarkColors() {
		return new int[]{ 0xFFFFF47F };
	}

	@Override
	public float[] getSubstratePositions() {
		return null;
	}

	@Override
	public float[] getMarkPositions() {
		return null;
	}

	@Override
	public CardValueData getValueData(MainActivity activity, CardSize size, Typeface font) {
		return new TextCardValueData(activity, size, font);
	}

	@Override
	public int getMaxPictureHeight(int width) {
		Resources res = mActivity.getResources();

		// Uses the same strip cache as getPicture; one suit row gives the height.
		if (Utils.getMinDisplaySide(mActivity) == 320) {
			int n = width <= 32? 0 : 1; 
			if (mHvgaPicture[n] == null)
				mHvgaPicture[n] = Utils.loadBitmap(res, mCardIds.mHvgaPictireIds[n]);

			if (mHvgaPicture[n] != null)
				return mHvgaPicture[n].getHeight() / 4;
		}

		// Reads only the bounds of the value-10, suit-0 picture without decoding pixels, then
		// scales its height to width; 0 if the width can't be read.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, mCardIds.mPictireIds[0][0], opts); 
		return opts.outWidth > 0? opts.outHeight*width/opts.outWidth : 0;
	}
}
