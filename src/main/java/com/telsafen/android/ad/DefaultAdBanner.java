/*
 * Holds the content of one house-ad banner (link, title, subtitle, colours, and optional
 * background, icon and button bitmaps) and paints it into a given width and height. The data comes
 * from built-in defaults, a key/value map or XML attributes. The map and attribute constructors
 * apply the same rules: colour keys parse "#" hex, a background either sets a colour or loads a
 * bitmap from a URL, and a lone subtitle is promoted to title. draw is called with the owning
 * view's size, and onClick opens the link in a viewing activity.
 */
package com.telsafen.android.ad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.xml.sax.Attributes;

public class DefaultAdBanner {
	private static final String LINK_ATTR = "link";
	private static final String TITLE_ATTR = "title";
	private static final String SUBTITLE_ATTR = "subtitle";
	private static final String COLOR_ATTR = "color";
	private static final String SUBCOLOR_ATTR = "subcolor";
	private static final String BACKGROUND_ATTR = "background";
	private static final String ICON_ATTR = "icon";
	private static final String BUTTON_ATTR = "button";

	private final Context mContext;
	private String mLink;
	private String mTitle;
	private String mSubTitle;
	/**
	 * Colours are packed ARGB ints; these defaults stay in effect when the matching key is absent
	 * or fails to parse.
	 */
	private int mTitleColor = 0xFFFFFFFF;
	private int mSubTitleColor = 0xFFD0D0D0;
	private int mBackgroundColor = 0xFF000000;
	/**
	 * When non-null, mBackground takes precedence over mBackgroundColor in draw.
	 */
	private Bitmap mBackground;
	private Bitmap mIcon;
	private Bitmap mButton;
	/**
	 * The paint and rects are reused by every draw call; draw resets the paint first, and src_rect
	 * also serves as scratch space for text bounds.
	 */
	private final Paint paint = new Paint();
	private final Rect src_rect = new Rect();
	private final Rect dst_rect = new Rect();
	
	/**
	 * Built-in banner with fixed texts, the app's own icon, default colours, and no background or
	 * button bitmap.
	 */
	public DefaultAdBanner(Context context) {
		mContext = context;

		mLink = "https://cardgames.example";
		mTitle = "250+ Solitaire Collection";
		mSubTitle = "is also available for Windows, iOS and macOS";
		
		Resources res = context.getResources();
		mIcon = Utils.loadBitmap(res, R.drawable.icon);
	}

	/**
	 * A banner with only an icon and texts; it has no link, so its subclass handles the click.
	 */
	protected DefaultAdBanner(Context context, Bitmap icon, String title, String subtitle) {
		mContext = context;
		mIcon = icon;
		mTitle = title;
		mSubTitle = subtitle;
	}

	public DefaultAdBanner(Context context, Map<String, String> ad_data) {
		mContext = context;
		
		// Missing keys leave these fields null, and draw skips any null text.
		mLink = ad_data.get(LINK_ATTR);
		mTitle = ad_data.get(TITLE_ATTR);			
		mSubTitle = ad_data.get(SUBTITLE_ATTR);
		
		String attr_value = ad_data.get(COLOR_ATTR);
		if (attr_value != null)
			mTitleColor = parseColor(attr_value, mTitleColor);
		attr_value = ad_data.get(SUBCOLOR_ATTR);
		if (attr_value != null)
			mSubTitleColor = parseColor(attr_value, mSubTitleColor);
		attr_value = ad_data.get(BACKGROUND_ATTR);
		if (attr_value != null) {
			attr_value = attr_value.trim();
			// A value starting with '#' is a colour such as "#202020"; any other text is treated
			// as an image URL and loaded into mBackground.
			if (attr_value.charAt(0) == '#')
				mBackgroundColor = parseColor(attr_value, mBackgroundColor);
			else
				mBackground = loadBitmapFromUrl(attr_value);
		}
		
		// A missing key or a malformed URL yields null, and draw then leaves that slot out.
		mIcon = loadBitmapFromUrl(ad_data.get(ICON_ATTR));
		mButton = loadBitmapFromUrl(ad_data.get(BUTTON_ATTR));
		
		// With only a subtitle, it is moved into the title, so it is drawn at the larger size and
		// centred over the full height rather than in the lower half.
		if ((mTitle == null) && (mSubTitle != null)) {
			mTitle = mSubTitle;
			mSubTitle = null;			
		}			
	}

	/**
	 * Same parsing as the map constructor, but reading SAX element attributes.
	 */
	public DefaultAdBanner(Context context, Attributes attrs) {
		mContext = context;
		mLink = attrs.getValue(LINK_ATTR);
		mTitle = attrs.getValue(TITLE_ATTR);			
		mSubTitle = attrs.getValue(SUBTITLE_ATTR);
		
		String attr_value = attrs.getValue(COLOR_ATTR);
		if (attr_value != null)
			mTitleColor = parseColor(attr_value, mTitleColor);
		attr_value = attrs.getValue(SUBCOLOR_ATTR);
		if (attr_value != null)
			mSubTitleColor = parseColor(attr_value, mSubTitleColor);
		attr_value = attrs.getValue(BACKGROUND_ATTR);
		if (attr_value != null) {
			attr_value = attr_value.trim();
			if (attr_value.charAt(0) == '#')
				mBackgroundColor = parseColor(attr_value, mBackgroundColor);
			else
				mBackground = loadBitmapFromUrl(attr_value);
		}

		mIcon = loadBitmapFromUrl(attrs.getValue(ICON_ATTR));
		mButton = loadBitmapFromUrl(attrs.getValue(BUTTON_ATTR));

		if ((mTitle == null) && (mSubTitle != null)) {
			mTitle = mSubTitle;
			mSubTitle = null;			
		}			
	}
	
	/**
	 * Replaces only the texts present in attrs, so a language block can override the title, the
	 * subtitle or both while colours, images and link are kept; the title promotion is then
	 * reapplied.
	 */
	public void updateForLanguage(Attributes attrs) {
		String attr_value = attrs.getValue(TITLE_ATTR);			
		if (attr_value != null)
			mTitle = attr_value;
		attr_value = attrs.getValue(SUBTITLE_ATTR);			
		if (attr_value != null)
			mSubTitle = attr_value;

		if ((mTitle == null) && (mSubTitle != null)) {
			mTitle = mSubTitle;
			mSubTitle = null;			
		}			
	}
	
	/**
	 * Accepts only "#RRGGBB" or "#AARRGGBB" with hex digits in either case; a missing '#', any
	 * other length or a non-hex digit returns default_color. Each digit shifts the accumulator
	 * left four bits. For "#1A2B3C" that is 24 bits, leaving 0xFF on top for 0xFF1A2B3C; for
	 * "#801A2B3C" it is 32 bits, pushing the 0xFF out and giving 0x801A2B3C.
	 */
	private int parseColor(String color_text, int default_color) {
		if (color_text.charAt(0) == '#') {
			int len = color_text.length();
			// the 0xFF prefix becomes the alpha of "#RRGGBB" and is shifted out for "#AARRGGBB"
			int color = 0xFF;
			if ((len == 7) || (len == 9)) {
				for (int n = 1; n < len; n++) {
					color <<= 4;
					char ch = color_text.charAt(n);
					if ((ch >= '0') && (ch <= '9'))
						color |= ch - '0';
					else if ((ch >= 'A') && (ch <= 'F'))
						color |= ch - 'A' + 10;
					else if ((ch >= 'a') && (ch <= 'f'))
						color |= ch - 'a' + 10;
					else
						return default_color;
				}
				default_color = color;
			}
		}
		
		return default_color;
	}
	
	/**
	 * Returns null for a null argument or a malformed URL, printing the stack trace in the latter
	 * case.
	 */
	private Bitmap loadBitmapFromUrl(String url) {
		if (url != null) {
			try {
				return Utils.loadBitmap(new URL(url));
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Any exception from parsing the link or starting the activity is printed and otherwise
	 * ignored, so a click does not propagate it to the caller.
	 */
	public void onClick() {
		try {
			Uri address = Uri.parse(mLink);
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, address));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void draw(Canvas canvas, int width, int height) {
		// The paint is shared across calls, so text size and colour left by the previous draw must
		// be cleared first.
		paint.reset();
		paint.setAntiAlias(true);
		
		if (mBackground != null) {
			int bk_width = mBackground.getWidth();
			int bk_height = mBackground.getHeight();
			// w is the source width matching the view's aspect ratio at the bitmap's height. For a
			// 320x50 view and a 640x200 bitmap, w = 1280 > 640, so the bitmap is scaled to full
			// height at width 160 and centred at x = 80. For a 1280x100 bitmap, w = 640, so the
			// middle strip 320..960 is cropped and stretched over the whole view.
			int w = width * bk_height / height;
			if (w > bk_width) {
				int dst_width = bk_width * height / bk_height;
				int x = (width - dst_width) / 2;
				src_rect.set(0, 0, bk_width, bk_height);
				dst_rect.set(x, 0, x + dst_width, height);
			} else {
				int x = (bk_width - w) / 2;
				src_rect.set(x, 0, x + w, bk_height);
				dst_rect.set(0, 0, width, height);
			}
			
			canvas.drawBitmap(mBackground, src_rect, dst_rect, paint);
		} else
		    canvas.drawColor(mBackgroundColor);

		// All spacing is multiplied by Utils.getScale(mContext); at scale 2 the padding is 8
		// pixels.
		float scale = Utils.getScale(mContext);
		int padding = (int)(4.0f * scale);
		int left = padding;
		int right = width - padding;
		int top = padding;
		int bottom = height - padding;
		
		if (mIcon != null) {
			int w = mIcon.getWidth();
			int h = mIcon.getHeight();
			// The icon fills the padded height and keeps its aspect ratio: a 64x64 icon in a
			// 100-pixel view with 8-pixel padding draws at 84x84. Text then starts after it plus a
			// 12-unit gap.
			int ih = height - padding * 2;
			int iw = w * ih / h;
			
			src_rect.set(0, 0, w, h);
			dst_rect.set(left, padding, left + iw, padding + ih);
			canvas.drawBitmap(mIcon, src_rect, dst_rect, paint);
			
			left += iw + (int)(12.0f * scale);
		}

		if (mButton != null) {
			int w = mButton.getWidth();
			int h = mButton.getHeight();
			// The button is scaled the same way but anchored to the right padding edge.
			int ih = height - padding * 2;
			int iw = w * ih / h;
			
			src_rect.set(0, 0, w, h);
			dst_rect.set(right - iw, padding, right, padding + ih);
			canvas.drawBitmap(mButton, src_rect, dst_rect, paint);
		}

		paint.setTypeface(Typeface.DEFAULT);
		if (mSubTitle != null) {
			paint.setTextSize(14 * scale);
			paint.setColor(mSubTitleColor);
			// Bounds are measured into src_rect, which is free again by this point. The baseline
			// centres the text box between height/2 and bottom, then subtracts the negative ascent
			// to move from box top to baseline.
			paint.getTextBounds(mSubTitle, 0, mSubTitle.length(), src_rect);
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();			
			canvas.drawText(mSubTitle, left, ((height / 2 + bottom) - src_rect.height()) / 2 - fm.ascent, paint);			

			// The subtitle claims the lower half, so the title is then centred between top and
			// height/2.
			bottom = height / 2;
		}

		if (mTitle != null) {
			paint.setTextSize(18 * scale);
			paint.setColor(mTitleColor);
			paint.getTextBounds(mTitle, 0, mTitle.length(), src_rect);
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();			
			canvas.drawText(mTitle, left, ((top + bottom) - src_rect.height()) / 2 - fm.ascent, paint);			
		}
	}
}
