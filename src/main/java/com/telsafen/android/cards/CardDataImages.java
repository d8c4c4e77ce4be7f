package com.telsafen.android.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.MainActivity;

import java.io.File;

/**
 * The card bitmaps for a CardData: the faces of the card set Theme.CARD_FACES names and the back
 * Theme.CARD_BACK names. Each is made when first asked for and kept while the size, the choices,
 * the rank size and the rank font stay the same. Null means the card data draws that card itself.
 */
public class CardDataImages {
	public static final int[] BACK_IDS = {R.drawable.card_back0, R.drawable.card_back1, R.drawable.card_back2, R.drawable.card_back3};

	private final CardData mData;
	private final MainActivity mActivity;
	private CardDataResources mResources;
	private CardValueData mValues;
	private String mFaces, mBack;
	private int mWidth, mHeight, mRankSize;
	private final Bitmap[] mImages = new Bitmap[2 * 4 * 14];
	private Bitmap mBackImage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF rect = new RectF();

	public CardDataImages(CardData data) {
		mData = data;
		mActivity = (MainActivity) data.getContext();
		data.images = this;
	}

	public CardData getData() {
		return mData;
	}

	/** A built-in card set "*n", or else the path of a card set file; null when it cannot be read. */
	public static CardDataResources createResources(MainActivity activity, String faces) {
		try {
			if (faces.startsWith("*"))
				return BuiltinCardDataResources.create(activity, BuiltinCards.values()[Integer.parseInt(faces.substring(1))]);
			return new CardDataFile(activity, new File(faces));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Drops the images made for another size, card set, back, rank size or rank font. */
	public void update() {
		String faces = Theme.CARD_FACES.getPath();
		if (!faces.equals(mFaces)) {
			mFaces = faces;
			mResources = createResources(mActivity, faces);
			mValues = null;
		}
		String back = Theme.CARD_BACK.getPath();
		int rankSize = mActivity.mSettings.getInt("NORMAL_VALUE_FONT", 0);
		if (!back.equals(mBack) || mWidth != mData.getWidth() || mHeight != mData.getHeight())
			mBackImage = null;
		mBack = back;
		if (mValues == null || mWidth != mData.getWidth() || mHeight != mData.getHeight() || mRankSize != rankSize
				|| mValues.isFontChanged(mActivity)) {
			mWidth = mData.getWidth();
			mHeight = mData.getHeight();
			mRankSize = rankSize;
			java.util.Arrays.fill(mImages, null);
			boolean small = mData.isSmall() || mWidth < 40 * Utils.getScale(mActivity);
			if (mResources != null)
				mValues = mResources.getValueData(mActivity, small ? CardSize.SMALL : CardSize.NORMAL, null);
		}
	}

	/** Rank 0 is a joker, 1..13 ace to king; null when the set has no images or they do not fit. */
	public Bitmap getFace(int rank, int suit, boolean marked) {
		if (mResources == null || mValues == null || mWidth <= 0 || mValues.getMaxHeight() * 2 > mHeight)
			return null;
		int index = ((marked ? 4 : 0) + suit) * 14 + rank;
		if (mImages[index] == null)
			mImages[index] = makeFace(rank, suit, marked);
		return mImages[index];
	}

	public Bitmap getBack() {
		if (mBackImage == null && mWidth > 0)
			mBackImage = makeBack();
		return mBackImage;
	}

	private Bitmap makeFace(int rank, int suit, boolean marked) {
		int w = mWidth, h = mHeight;
		Bitmap image = Utils.createBitmap(w, h);
		if (image == null)
			return null;
		Canvas canvas = new Canvas(image);
		float radius = mData.getBorderRadius();
		rect.set(0.5f, 0.5f, w - 0.5f, h - 0.5f);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(marked ? CardData.MARK_COLOR : mResources.getSubstrateColor());
		canvas.drawRoundRect(rect, radius, radius, paint);
		CardData.drawBorder(canvas, rect, radius, paint);
		paint.setStyle(Paint.Style.FILL);

		int pad = Math.max(2, w / 16);
		if (rank == 0) {
			drawCentered(canvas, mResources.getJoker(w - 2 * pad, h - 2 * pad), w / 2, h / 2);
			// the label is drawn in white, so on a dark band
			paint.setColor(CardData.BORDER_COLOR);
			canvas.drawRect(pad, pad, w - pad, 2 * pad + mValues.getMaxHeight(), paint);
			mValues.drawJoker(canvas, pad, pad + mValues.getMaxTop(), w - 2 * pad);
			return image;
		}
		// the rank in the upper left corner, its suit in the upper right, a picture or a large
		// suit below them
		int top = mValues.getMaxTop();
		mValues.drawValue(canvas, rank, suit >= 2 ? CardData.RED : CardData.BLACK, pad, pad + top, pad);
		int size = Math.min(top, w / 3);
		Bitmap mark = mResources.getSuit(suit, size, size);
		if (mark != null)
			canvas.drawBitmap(mark, w - pad - mark.getWidth(), pad + (top - mark.getHeight()) / 2, paint);
		int areaTop = 2 * pad + mValues.getMaxHeight();
		int areaWidth = w - 2 * pad, areaHeight = h - pad - areaTop;
		int pictureWidth = areaWidth;
		int pictureHeight = mResources.getMaxPictureHeight(areaWidth);
		if (pictureHeight > areaHeight)
			pictureWidth = areaWidth * areaHeight / pictureHeight;
		Bitmap picture = mResources.getPicture(rank - 1, suit, pictureWidth, Math.max(1, w / 30));
		if (picture == null) {
			size = Math.min(areaWidth, areaHeight) * 4 / 5;
			picture = mResources.getSuit(suit, size, size);
		}
		if (picture != null)
			drawCentered(canvas, picture, w / 2, areaTop + areaHeight / 2);
		else {
			paint.setColor(suit >= 2 ? CardData.RED : CardData.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(Math.min(areaWidth, areaHeight));
			canvas.drawText(CardData.SUITS[suit], w / 2f, areaTop + areaHeight * 0.85f, paint);
		}
		return image;
	}

	private void drawCentered(Canvas canvas, Bitmap image, int x, int y) {
		if (image != null)
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2, paint);
	}

	/** A built-in back "*n" or an image file, stretched over the card. */
	private Bitmap makeBack() {
		Bitmap source = null;
		try {
			if (mBack.startsWith("*"))
				source = Utils.loadBitmap(mActivity.getResources(), BACK_IDS[Integer.parseInt(mBack.substring(1))]);
			else if (mBack.length() > 0)
				source = Utils.loadBitmap(mBack, mWidth, mHeight);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		Bitmap image = source == null ? null : Utils.createBitmap(mWidth, mHeight);
		if (image == null)
			return null;
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setScale((float) mWidth / source.getWidth(), (float) mHeight / source.getHeight());
		shader.setLocalMatrix(matrix);
		Canvas canvas = new Canvas(image);
		float radius = mData.getBorderRadius();
		rect.set(0.5f, 0.5f, mWidth - 0.5f, mHeight - 0.5f);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setShader(null);
		CardData.drawBorder(canvas, rect, radius, paint);
		return image;
	}
}
