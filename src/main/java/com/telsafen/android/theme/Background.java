package com.telsafen.android.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.telsafen.android.background.GradientType;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.ui.MainActivity;

/**
 * The table background of the current theme: a gradient of two colours (Theme.BACKGROUND_PATTERN,
 * BACKGROUND_COLOR1/2), or the image Theme.BACKGROUND_IMAGE names: "*n" for built-in tile n,
 * repeated, or an image file, centre-cropped to the table. An image that does not load gives the
 * gradient. Changes are stored in the theme at once.
 */
public class Background {
	public static final int[] BUILTIN_IDS = {R.drawable.background0, R.drawable.background1, R.drawable.background2};

	private final MainActivity mActivity;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect rect = new Rect();
	private final Rect bounds = new Rect();
	private Bitmap mImage;
	private String mImagePath;
	private int mImageWidth, mImageHeight;

	public Background(MainActivity activity) {
		mActivity = activity;
	}

	/** -1 while an image is shown. */
	public int getGradientType() {
		return getImage().length() == 0 ? (int) Theme.BACKGROUND_PATTERN.getSize() : -1;
	}

	public int getColor1() {
		return Theme.BACKGROUND_COLOR1.getColor();
	}

	public int getColor2() {
		return Theme.BACKGROUND_COLOR2.getColor();
	}

	/** Empty for the gradient alone, "*n" for a built-in image, or an image file. */
	public String getImage() {
		return Theme.BACKGROUND_IMAGE.getPath();
	}

	/** The gradient takes the place of any image. */
	public void setGradient(int type, int color1, int color2) {
		Theme.BACKGROUND_PATTERN.setSize(type);
		Theme.BACKGROUND_COLOR1.setColor(color1);
		Theme.BACKGROUND_COLOR2.setColor(color2);
		Theme.BACKGROUND_IMAGE.setPath("");
		mActivity.mThemeManager.store();
	}

	public void setImage(String path) {
		Theme.BACKGROUND_IMAGE.setPath(path);
		mActivity.mThemeManager.store();
	}

	private static GradientType getGradient(int type) {
		for (GradientType gradient : GradientType.values())
			if (gradient.Id == type)
				return gradient;
		return GradientType.VERTICAL;
	}

	public static void drawGradientSample(Canvas canvas, Rect bounds, int color1, int color2, int type, Paint paint, Rect rect) {
		rect.set(0, 0, bounds.width(), bounds.height());
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(getGradient(type).getShader(rect.width(), rect.height(), color1, color2));
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.drawRect(rect, paint);
		canvas.restore();
		paint.setShader(null);
	}

	public void draw(Canvas canvas, int width, int height) {
		String path = getImage();
		Bitmap image = loadImage(path, width, height);
		bounds.set(0, 0, width, height);
		if (image == null)
			drawGradientSample(canvas, bounds, getColor1(), getColor2(), (int) Theme.BACKGROUND_PATTERN.getSize(), paint, rect);
		else if (path.startsWith("*")) {
			paint.setShader(new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(bounds, paint);
			paint.setShader(null);
		} else
			canvas.drawBitmap(image, 0, 0, paint);
	}

	private Bitmap loadImage(String path, int width, int height) {
		if (path.equals(mImagePath) && (path.startsWith("*") || (width == mImageWidth && height == mImageHeight)))
			return mImage;
		mImagePath = path;
		mImageWidth = width;
		mImageHeight = height;
		mImage = null;
		try {
			if (path.startsWith("*"))
				mImage = Utils.loadBitmap(mActivity.getResources(), BUILTIN_IDS[Integer.parseInt(path.substring(1))]);
			else if (path.length() > 0 && width > 0 && height > 0)
				mImage = crop(Utils.loadBitmap(path, width, height), width, height);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return mImage;
	}

	/** The middle part of the image with the table's aspect, scaled to the table. */
	private static Bitmap crop(Bitmap bmp, int width, int height) {
		if (bmp == null)
			return null;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int srcWidth = h * width / height, srcHeight = h;
		if (srcWidth > w) {
			srcWidth = w;
			srcHeight = w * height / width;
		}
		int x = (w - srcWidth) / 2, y = (h - srcHeight) / 2;
		Bitmap image = Utils.createBitmap(width, height);
		if (image != null)
			new Canvas(image).drawBitmap(bmp, new Rect(x, y, x + srcWidth, y + srcHeight), new Rect(0, 0, width, height),
					new Paint(Paint.FILTER_BITMAP_FLAG));
		return image;
	}
}
