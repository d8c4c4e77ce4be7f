package com.telsafen.android.solitaires;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.options.CardBackChooser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers shared by the old and the new screens. Bitmap helpers return null instead of
 * throwing, so callers can fall back.
 */
public final class Utils
{
	private static final String HOME_FOLDER = "FavoriteSolitaires";

	private Utils() {}

	public static DisplayMetrics getDisplayMetrics(Context context)
	{ return context.getResources().getDisplayMetrics(); }

	public static float getScale(Context context)
	{ return getDisplayMetrics(context).density; }

	/** Physical diagonal of the display in inches. */
	public static float getDisplayDiagonal(Context context)
	{
		DisplayMetrics dm = getDisplayMetrics(context);
		double w = dm.widthPixels / dm.xdpi;
		double h = dm.heightPixels / dm.ydpi;
		return (float)Math.sqrt(w * w + h * h);
	}

	public static int getMinDisplaySide(Context context)
	{
		DisplayMetrics dm = getDisplayMetrics(context);
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	/** HVGA (320x480) screens take their own icon and picture sets. */
	public static boolean isHVGA(Context context)
	{ return getMinDisplaySide(context) == 320; }

	/** Decodes without density scaling, since card images are pixel tables. */
	public static Bitmap loadBitmap(Resources res, int id)
	{
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			return BitmapFactory.decodeResource(res, id, options);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes a file subsampled to about width x height, never smaller. */
	public static Bitmap loadBitmap(String path, int width, int height)
	{
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			int sample = 1;
			width = Math.max(width, 1);
			height = Math.max(height, 1);
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Any failure, including network access on the main thread, gives null. */
	public static Bitmap loadBitmap(URL url)
	{
		try {
			InputStream stream = url.openStream();
			try {
				return BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap createBitmap(int width, int height)
	{
		try {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A filtered, mutable copy, since callers draw on it. */
	public static Bitmap createScaledBitmap(Bitmap src, int width, int height)
	{
		Bitmap image = createBitmap(width, height);
		if (image != null) {
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			new Canvas(image).drawBitmap(src, null, new Rect(0, 0, width, height), paint);
		}
		return image;
	}

	/** A vector icon; color -1 keeps its own colors. */
	public static Drawable loadIcon(Context context, int id, int color)
	{
		VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
		if (icon == null)
			return null;
		icon.setFilterBitmap(true);
		if (color != -1)
			icon.setColorFilter(createColorFilter(color));
		return icon;
	}

	/** Paints every drawn pixel with the color, keeping its alpha. */
	public static ColorFilter createColorFilter(int color)
	{ return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN); }

	/** Luma 0..255 of the color; alpha is ignored. */
	public static int rgbToGrayscale(int color)
	{ return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000; }

	public static void setTextColor(View view, Integer[] ids, int color)
	{
		for (Integer id : ids) {
			View v = view.findViewById(id);
			if (v instanceof TextView)
				((TextView)v).setTextColor(color);
		}
	}

	/** The path shown to the user: canonical where it can be resolved. */
	public static String getPath(File file)
	{
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	/** The app folder on external storage, created if missing; null when storage is not mounted. */
	public static File getHomeFolder() throws IOException
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File folder = new File(Environment.getExternalStorageDirectory(), HOME_FOLDER);
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IOException("can't create " + folder);
		return folder;
	}

	/** The bytes of an asset, or null if it is absent or unreadable. */
	public static byte[] loadAssetsFile(Context context, String name)
	{
		try {
			InputStream stream = context.getAssets().open(name);
			try {
				return readAll(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * True only for a complete HTTP 200 download. Anything else deletes the file, since callers
	 * treat an existing file as cached.
	 */
	public static boolean downloadURL(String url, File file)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = connection.getContentLength();
				long size;
				InputStream input = connection.getInputStream();
				OutputStream output = new FileOutputStream(file, false);
				try {
					size = copy(input, output);
				} finally {
					output.close();
					input.close();
				}
				if (length < 0 || size == length)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		file.delete();
		return false;
	}

	/** An arrow from (x1, y1) with its head at (x2, y2); the first one is bolder and opaque. */
	public static void drawArrow(Context context, Canvas canvas, int x1, int y1, int x2, int y2, boolean first)
	{
		float dx = x2 - x1, dy = y2 - y1;
		float length = (float)Math.sqrt(dx * dx + dy * dy);
		if (length < 1)
			return;
		float scale = getScale(context);
		float head = Math.min(14 * scale, length / 2);
		float ux = dx / length, uy = dy / length;
		// The line stops at the base of the head, so the tip stays sharp.
		float bx = x2 - ux * head, by = y2 - uy * head;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(first ? 0xFFFFD000 : 0xB0FFFFFF);
		paint.setStrokeWidth((first ? 4 : 2.5f) * scale);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(x1, y1, bx, by, paint);

		Path path = new Path();
		path.moveTo(x2, y2);
		path.lineTo(bx - uy * head / 2, by + ux * head / 2);
		path.lineTo(bx + uy * head / 2, by - ux * head / 2);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/**
	 * The options menu of the older screens: the card back on a screen that takes a new one, and
	 * About (112).
	 */
	public static void createMenu(Activity activity, Menu menu)
	{
		if (activity instanceof CardBackChooser.ChangeListener)
			menu.add(Menu.NONE, 113, Menu.NONE, R.string.card_back);
		menu.add(Menu.NONE, 112, Menu.NONE, R.string.command_about);
	}

	public static boolean onMenuItemSelected(Activity activity, MenuItem item, CardBackChooser.ChangeListener listener)
	{
		switch (item.getItemId()) {
		case 112:
			About(activity);
			return true;
		case 113:
			if (listener != null)
				new CardBackChooser(activity, listener).show();
			return true;
		}
		return false;
	}

	/** The app's name and version. */
	public static Dialog About(Activity activity)
	{
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.about_version, version)).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void Toast(Context context, int id, String arg)
	{ android.widget.Toast.makeText(context, context.getString(id, arg), android.widget.Toast.LENGTH_SHORT).show(); }

	private static byte[] readAll(InputStream stream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(stream, bytes);
		return bytes.toByteArray();
	}

	/** Writes what is left of input to output and returns how many bytes that was. */
	public static long copy(InputStream input, OutputStream output) throws IOException
	{
		long size = 0;
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) > 0) {
			output.write(buffer, 0, n);
			size += n;
		}
		return size;
	}
}
