/*
 * Supplies card artwork from built-in bitmap resources listed in a BuiltinCards table. create()
 * returns a low-resolution provider for Russian cards on screens whose shorter side is 240, and
 * otherwise returns this class. Face cards (values 10 to 12) on screens with a 320 shorter side
 * are cropped from one of two cached strip bitmaps using offsets in mHvgaData. Otherwise each face
 * card is loaded from its own resource and scaled to the requested width. Suit and joker images
 * are decoded and scaled to fit a box, and value labels are drawn as text.
 */
package com.telsafen.android.cards;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.MainActivity;

public class  BuiltinCardDataResources extends CardDataResources 
{
	private final MainActivity mActivity;
	private final BuiltinCards mCardIds;
	/**
	 * Two strips are loaded on first use: index 0 for widths up to 32 and index 1 for wider cards.
	 * getPicture and getMaxPictureHeight both use them, and they are kept for the life of the
	 * object.
	 */
	private final Bitmap[] mHvgaPicture = new Bitmap[2];
	/**
	 * These are reused by every strip crop rather than allocated on each call.
	 */
	private final Rect src_rect = new Rect();
	private final Rect dst_rect = new Rect();
	private final Paint paint = new Paint();

	private BuiltinCardDataResources(MainActivity activity, BuiltinCards card_ids) {
		mActivity = activity;
		mCardIds = card_ids;
	}

	public static CardDataResources create(MainActivity context, BuiltinCards card_ids) {
	    if (card_ids == BuiltinCards.Russian) {
		    // Only 240 has a case, so every other size falls through to the built-in class.
		    switch (Utils.getMinDisplaySide(context)) {
		        case 240: return new LoResCardData(context, true);
		        default:
		    }
	    }
		return new BuiltinCardDataResources(context, card_ids);
	}
	
	@SuppressWarnings("null") 
	@Override
	public Bitmap getPicture(int value, int suit, int width, int angle) {
		Bitmap image = null;

		if (Utils.getMinDisplaySide(mActivity) == 320) {
			if ((value >= 10) && (value <= 12)) {
				int i = (width > 32) ? 1 : 0;

				if (mHvgaPicture[i] == null)
					mHvgaPicture[i] = Utils.loadBitmap(mActivity.getResources(), mCardIds.mHvgaPictureIds[i]);
				if (mHvgaPicture[i] != null) {
					// Each strip has four rows, one per suit. A row of mHvgaData stores pairs of
					// left x and width indexed by value*2. For value 11, suit 2 and h 50, the crop
					// takes x from entry 22, width from entry 23, and y from 100 to 150.
					int h = mHvgaPicture[i].getHeight() / 4;
					int w = mCardIds.mHvgaData[i][value * 2 + 1];

					src_rect.left = mCardIds.mHvgaData[i][value * 2];
					src_rect.right = src_rect.left + w;
					src_rect.top = suit * h;
					src_rect.bottom = src_rect.top + h;

					dst_rect.top = 0;
					dst_rect.left = 0;
					dst_rect.right = w;
					dst_rect.bottom = h;

					// If no bitmap can be created, the code falls through to the per-card resource
					// path.
					image = Utils.createBitmap(w, h);
					if (image != null) {
						Canvas canvas = new Canvas(image);
						canvas.drawBitmap(mHvgaPicture[i], src_rect, dst_rect, paint);
						return image;
					}
				}
			}
		}

		// Only values 10 to 12 produce a picture; any other value returns null.
		if ((value >= 10) && (value <= 12)) {
			Bitmap src_image = Utils.loadBitmap(mActivity.getResources(), mCardIds.mPictureIds[value - 10][suit]);
			if (src_image == null)
				return null;

			if (src_image.getWidth() != width) {
				// The height is scaled to keep the aspect ratio, so an 80x120 source at width 60
				// becomes 60x90.
				image = Utils.createScaledBitmap(src_image, width, (src_image.getHeight() * width) / src_image.getWidth());
			} else {
				// The copy means the returned bitmap is a separate one from src_image, which is
				// recycled below.
				image = Utils.createBitmap(src_image.getWidth(), src_image.getHeight());
				if (image != null)
					new Canvas(image).drawBitmap(src_image, 0, 0, new Paint());
			}

			if (image != null) {
				makeTransparentAngle(image, angle);
				src_image.recycle();
			} else
				image = src_image;
		}

		return image;
	}

	@Override
    public int getMaxPictureHeight(int width) {
        Resources res = mActivity.getResources();

        if (Utils.getMinDisplaySide(mActivity) == 320) {
            int i = (width > 32) ? 1 : 0;
            if (mHvgaPicture[i] == null)
                mHvgaPicture[i] = Utils.loadBitmap(res, mCardIds.mHvgaPictureIds[i]);
            if (mHvgaPicture[i] != null)
                return mHvgaPicture[i].getHeight() / 4;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read. For 80x120 and width 40 the result is
        // 120*40/80 = 60, and it is 0 when decoding fails.
        BitmapFactory.decodeResource(res, mCardIds.mPictureIds[0][0], opts);
        return (opts.outWidth > 0) ? opts.outHeight * width / opts.outWidth : 0;
    }

	@Override
	public int getSubstrateColor() {
		return 0xFFFFFFFF;
	}

	@Override
	public Bitmap getSuit(int suit, int width, int height) {

        Bitmap image = BitmapFactory.decodeResource(mActivity.getResources(),
                (width <= 20)? mCardIds.mSuit20Ids[suit] : mCardIds.mSuit40Ids[suit]);

        // The image is rescaled when its width differs or it is taller than the box. The width
        // fits first, then the height if it overflows. A 40x48 suit in a 30x30 box gives 30x36,
        // then 25x30.
        if ((image.getWidth() != width) || (image.getHeight() > height)) {
            int suit_width = width;
            int suit_height = (image.getHeight() * width) / image.getWidth();

            if (suit_height > height) {
                suit_height = height;
                suit_width = (image.getWidth() * height) / image.getHeight();
            }
            Bitmap img = Bitmap.createBitmap(suit_width, suit_height, Bitmap.Config.ARGB_8888);
            img.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(img);

            Rect src_rect = new Rect(0, 0, image.getWidth(), image.getHeight());
            Rect dst_rect = new Rect(0, 0, suit_width, suit_height);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            canvas.drawBitmap(image, src_rect, dst_rect, paint);
            image = img;
        }

        return image;
	}

	@Override
	public Bitmap getJoker(int width, int height) {
	    Bitmap image = Utils.loadBitmap(mActivity.getResources(), mCardIds.mJokerId);
	    if (image == null)
	        return null;

        int image_width = image.getWidth();
	    int image_height = image.getHeight();
	    // Scaling happens only when the height differs and the image is wider than allowed. A
	    // 100x150 joker in 60x120 gives w = 80 > 60, so it becomes 60x90. In 80x100 it gives w =
	    // 66, so it becomes 66x100.
	    if (image_height != height) {
	        if (image_width > width) {
	            int w = image_width * height / image_height;
	            if (w > width) {
	                image_height = image_height * width / image_width;
	                image_width = width;
	            } else {
	                image_width = w;
	                image_height = height;
	            }

	            image = Utils.createScaledBitmap(image, image_width, image_height);
	        }
	    }
	    return image;
	}
	
	@Override
	public CardValueData getValueData(MainActivity activity, CardSize size, Typeface face) {
        return new TextCardValueData(activity, size, face);
	}
}
