/*
 * Keeps the chosen background (a two-color gradient, a built-in image picked by index into
 * BuildinIds, or a gallery image picked by media store id) and draws it. The constructor restores
 * the choice from default shared preferences in the semicolon format Store writes, and falls back
 * to a vertical gradient when a field is missing or bad. draw loads the picture lazily through
 * updateImage and caches it in mImage. It paints with the current gradient whenever no picture
 * could be loaded.
 */
package com.telsafen.android.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.telsafen.android.solitaires.Utils;

import java.util.Scanner;

public class Background {
	private final Context mContext;

	private BackgroundType mType;
	private GradientType mGradient = GradientType.VERTICAL;
	private int mColor1 = 0xFF007F00, 
			  mColor2 = 0xFF000000,
			  mImageNumber,
			  mImageId;
	/**
	 * Resource ids of the built-in images, replaced by each constructor call; setBuildin checks
	 * indexes against its length and updateImage loads from it.
	 */
	public static int[] BuildinIds;
	
	private final String PREFS_KEY = "Background";
	private Bitmap mImage;
	
	public Background(Context context, int[] buildin_ids) {
		// The separator must match the one in Store, or saved settings are never read back.
		final String separator = ";";

		mContext = context;
		BuildinIds = buildin_ids;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String value = prefs.getString(PREFS_KEY, null);
			// Stored forms are "0;gradient;color1;color2", "1;index" and "2;mediaId"; e.g. "1;3"
			// restores built-in image 3 only if BuildinIds holds more than 3 ids.
			if (value != null) {
				Scanner scanner = new Scanner(value);
				scanner.useDelimiter(separator);
				if (scanner.hasNext()) {
					int type = Integer.parseInt(scanner.next());
					if (type == BackgroundType.GRADIENT.Id) {
						if (scanner.hasNext()) {
							type = Integer.parseInt(scanner.next());
							for (GradientType gradient : GradientType.values()) {
								if (gradient.Id == type) {
									if (scanner.hasNext()) {
										int color1 = Integer.parseInt(scanner.next());
										if (scanner.hasNext()) {
											int color2 = Integer.parseInt(scanner.next());
											setGradient(gradient, color1, color2);
											return;
										}
									}
									// Reached when the colors are missing; it ends the search so
									// the default below is applied.
									break;
								}
							}
						}
					} else if (type == BackgroundType.BUILDIN.Id) {
						if (scanner.hasNext()) {
							if (setBuildin(Integer.parseInt(scanner.next())))
								return;
						}
					} else if (type == BackgroundType.EXTERN.Id) {
						if (scanner.hasNext()) {
							if (setGalleryImage(Integer.parseInt(scanner.next())))
								return;
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached when nothing is stored, a field is missing, an id or index does not match, or
		// parsing threw.
		setGradient(GradientType.VERTICAL, 0xFF007F00, 0xFF000000);
	} //Background
	
	/**
	 * Writes the format the constructor parses; colors go out as signed decimal, so 0xFF000000 is
	 * stored as -16777216 and Integer.parseInt reads it back unchanged.
	 */
	public void Store() {
		final String separator = ";";
		
		String value;
		switch(mType) {
		case GRADIENT:
			value = String.format("%d%s%d%s%d%s%d", mType.Id, separator, mGradient.Id, separator, mColor1, separator, mColor2);
			break;
		case BUILDIN:
			value = String.format("%d%s%d", mType.Id, separator, mImageNumber);
			break;
		case EXTERN:
			value = String.format("%d%s%d", mType.Id, separator, mImageId);
			break;
		default:
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_KEY, value);
		editor.commit();
	} //Store
	
	public BackgroundType getType() {
		return mType;
	} //getType
	
	public GradientType getGradient() {
		return mGradient;
	} //getGradient
	
	public int getColor1() {
		return mColor1;
	} //getColor1
	
	public int getColor2() {
		return mColor2;
	} //getColor2

	public int getImageNumber() {
		return mImageNumber;
	} //getImageNumber
	
	public int getImageId() {
		return mImageId;
	} //getImageId
	
	public void setGradient(GradientType gradient, int color1, int color2) {
		mType = BackgroundType.GRADIENT;
		mGradient = gradient;
		mColor1 = color1;
		mColor2 = color2;
		mImage = null;
	} //setGradient
	
	/**
	 * Rejects an index outside BuildinIds and leaves the state unchanged; the picture itself is
	 * loaded later.
	 */
	public boolean setBuildin(int image_number) {
		if (image_number < 0 || image_number >= BuildinIds.length)
			return false;
		
		mType = BackgroundType.BUILDIN;
		mImageNumber = image_number;
		return true;
	} //setBuildin
	
	public boolean setGalleryImage(int image_id) {
		mType = BackgroundType.EXTERN;
		mImageId = image_id;
		return true;
	} //setGalleryImage
	
	public void setColor1(int color) {
		mColor1 = color;
	} //setColor1
	
	public void setColor2(int color) {
		mColor2 = color;
	} //setColor2
	
	/**
	 * Gradient shaders span width by height, built-in pictures are tiled with REPEAT, and gallery
	 * pictures (already sized to width by height) are copied one to one, limited to clip when
	 * given.
	 */
	public void	draw(Canvas g, Rect clip, int width, int height) {
		Paint paint = new Paint();
		switch(mType) {
		case GRADIENT:
			paint.setShader(mGradient.getShader(width, height, mColor1, mColor2));
			g.drawRect(clip, paint);
			break;
		case BUILDIN:
			if (mImage == null)
				updateImage(width, height);				
			// After a failed built-in load updateImage has already set mType to GRADIENT, so only
			// this draw needs the explicit gradient.
			if (mImage == null)
				paint.setShader(mGradient.getShader(width, height, mColor1, mColor2));
			else
				paint.setShader(new BitmapShader(mImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
						
			g.drawRect(clip, paint);
			break;
		case EXTERN:
			if (mImage == null)
				updateImage(width, height);
			if (mImage == null) {
				paint.setShader(mGradient.getShader(width, height, mColor1, mColor2));
				g.drawRect(clip, paint);
			} else
				if (clip != null)
					g.drawBitmap(mImage, clip, clip, paint);
				else
					g.drawBitmap(mImage, 0, 0, paint);
			
			break;
		}
	} //draw
	
	/**
	 * Recycles the previous picture first; gallery pictures are built at width by height, so a
	 * size change needs a new call. Exceptions are logged and leave mImage null for draw's
	 * fallback.
	 */
	public void updateImage(int width, int height) {
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}

		try {
			switch(mType) {
			case BUILDIN:
				mImage = Utils.loadBitmap(mContext.getResources(), BuildinIds[mImageNumber]);
				if (mImage == null)
					mType = BackgroundType.GRADIENT;
				break;
			case EXTERN:
				loadGalleryImage(width, height);
				break;
			default:
				break;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	} //updateImage

	/**
	 * Allocates the target bitmap before decoding, so running out of memory switches to the
	 * gradient early.
	 */
	private void loadGalleryImage(int width, int height) {
		System.gc();
		try {
			mImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			setGradient(mGradient, mColor1, mColor2);
			return;
		}
		
		Bitmap bmp = null;
		String filePath = null;
		// Looks up the file path (DATA column) of the media row whose _ID is mImageId; no row or
		// no column leaves filePath null.
		Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=" + mImageId, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(column);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}
			cursor.close();
		}
		if (filePath != null) {
			try {
				bmp = BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Retries with coarser subsampling, 2 up to 7, stopping at the first decode that
				// does not run out of memory; if all fail bmp stays null.
				for (int scale = 2; scale < 8; scale++) {
					try {
						opts.inSampleSize = scale;
						bmp = BitmapFactory.decodeFile(filePath, opts);
						break;
					} catch (OutOfMemoryError ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}

		// decodeFile also returns null for unreadable files, which likewise falls back to the
		// gradient.
		if (bmp == null)
			setGradient(mGradient, mColor1, mColor2);
		else {
			int bmp_width = bmp.getWidth(), bmp_height = bmp.getHeight();
			if (bmp_width == width && bmp_height == height)
				mImage = bmp;
			else {
				Canvas g = new Canvas(mImage);
				int src_width, src_height, src_x, src_y;
				// Center-crop to the target aspect ratio: for a 1000x500 picture and an 800x600
				// target, src_width = 500*800/600 = 666 fits, so x starts at 167 and 666x500 is
				// scaled to 800x600.
				src_width = bmp_height * width / height;
				if (src_width <= bmp_width) {
					src_height = bmp_height;
					src_x = (bmp_width - src_width) / 2;
					src_y = 0;
				} else {
					// Picture too narrow: e.g. 400x1000 into 800x600 gives 1333 > 400, so the full
					// width is kept, src_height = 400*600/800 = 300 and src_y = 350.
					src_width = bmp_width;
					src_height = bmp_width * height / width;
					src_x = 0;
					src_y = (bmp_height - src_height) / 2;
				}
				
				g.drawBitmap(bmp, new Rect(src_x, src_y, src_x + src_width, src_y + src_height), 
						     new Rect(0, 0, width, height), new Paint());
				bmp.recycle();
			}
		}
	} //loadGalleryImage
} //Background
