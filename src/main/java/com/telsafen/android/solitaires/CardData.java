/*
 * Loads and holds the card bitmaps and layout numbers for one card size on the current screen, and
 * draws empty pile slots. The constructor picks one of three screen classes from the smaller
 * display side (exactly 240, at least 480, or anything else), and within that class one of two
 * sizes. It then loads the matching bitmaps, picture table and card-back ids. The back index is
 * read from shared preferences and changed through setBackNumber, which can also store it back
 * under the same key.
 */
package com.telsafen.android.solitaires;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.telsafen.android.fav_solitaires.R;

public final class CardData
{	
	/**
	 * Values accepted by the constructor's size argument; any other value makes it throw
	 * InvalidSizeException.
	 */
	public static final int NORMAL_CARDS = 1;
	public static final int SMALL_CARDS = 0;
	
	/**
	 * The size argument the constructor was given, one of the two constants above.
	 */
	public final int SizeType;
	
	/**
	 * Bitmaps loaded once in the constructor for the chosen screen class and size; release()
	 * recycles each of them, after which they must not be drawn.
	 */
	public final Bitmap BaseImage;
	public final Bitmap MarkImage;
	public final Bitmap EmptyImage;
	public final Bitmap DragImage;
	public final Bitmap JokerImage;
	public final Bitmap ValueImage;
	public final Bitmap SuitImage;
	public final Bitmap PictureImage;
	public final Bitmap JokerTextImage;

	/**
	 * Card back currently shown, reloaded from BackIds whenever the back index changes.
	 */
	public Bitmap BackImage = null;

	/**
	 * Index into BackIds; valid values are 0 to 7, since every back-id table holds eight entries.
	 */
	public int BackNumber = 0;

	/**
	 * Card size in pixels, copied from the base bitmap's dimensions.
	 */
	final int Width;	
	final int Height;	

	/**
	 * Margin for the value glyph, used in computing xOffset and yOffset.
	 */
	final int xValueOffset;
	final int yValueOffset;
	
	/**
	 * Derived as twice the value margin minus one, plus one glyph cell; for example a margin of 2
	 * and a value strip 130 pixels wide give 2*2-1+130/13 = 13.
	 */
	final int xOffset;
	final int yOffset;

	/**
	 * One of the static PictureData tables, chosen together with the bitmaps in the constructor.
	 */
	final int[] PictureData;
	/**
	 * Set per screen class and size: 1 for the 240 small case, 2 for 240 normal and the middle
	 * class, 3 for 480 and up.
	 */
	final int Angle;

	/**
	 * Preference key shared by the constructor, which reads the back index, and setBackNumber,
	 * which writes it.
	 */
	static final String CARD_BACK_KEY = "CardBack";
	
	private final Context mContext;

	/**
	 * Fixed tables, one per screen class and size; the constructor assigns exactly one of them to
	 * PictureData.
	 */
	private static final int[] PictureData24 =
	{
		00,  9,  9,  5, 34,  5,  9, 15, 19, 15, 34, 15, 44, 15, 54, 15, 69, 12, 77, 12, 89, 20, 109, 20, 129, 20,
	}; 


	private static final int[] PictureData30 =
	{
		199, 11,  0,  7, 35,  7,  0, 21, 14, 21, 35, 21, 49, 21, 63, 21, 84, 15, 94, 15, 110, 28, 170, 28, 140, 28,
	};

	private static final int[] PictureData32 =
    {
		199, 11,  0,  7, 35,  7,  0, 21, 14, 21, 35, 21, 49, 21, 63, 21, 84, 15, 94, 15, 109, 30, 169, 30, 139, 30,
	};

	private static final int[] PictureData40 =
	{
		257, 13,  0,  9, 45,  9,  0, 27, 18, 27, 45, 27, 63, 27, 81, 27, 108, 21, 122, 21, 143, 38, 181, 38, 219, 38,
	};

	private static final int[] PictureData48 =
	{
		0,  20, 20, 11, 79, 11, 20, 35, 44, 35, 79, 35, 103, 35, 127, 35, 162, 35, 186, 35, 219, 44, 263, 44, 307, 44,
	};

	private static final int[] PictureData60 =
	{
		0,  25, 25, 13, 98, 13, 25, 43, 55, 43, 98, 43, 128, 43, 158, 43, 201, 43, 233, 43, 276, 56, 332, 56, 388, 56,
	};

	/**
	 * Card-back drawable ids, one table per screen class and size, each holding eight entries
	 * indexed by BackNumber.
	 */
	private static final int [] BackIdsQvgaSmall =
	{
		R.drawable.back0_qvga_small,
		R.drawable.back1_qvga_small,
		R.drawable.back2_qvga_small,
		R.drawable.back3_qvga_small,
		R.drawable.back4_qvga_small,
		R.drawable.back5_qvga_small,
		R.drawable.back6_qvga_small,
		R.drawable.back7_qvga_small,		
	};

	private static final int [] BackIdsQvgaNormal =
	{
		R.drawable.back0_qvga_normal,
		R.drawable.back1_qvga_normal,
		R.drawable.back2_qvga_normal,
		R.drawable.back3_qvga_normal,
		R.drawable.back4_qvga_normal,
		R.drawable.back5_qvga_normal,
		R.drawable.back6_qvga_normal,
		R.drawable.back7_qvga_normal,		
	};

	private static final int [] BackIdsSmall =
	{
		R.drawable.back0_small,
		R.drawable.back1_small,
		R.drawable.back2_small,
		R.drawable.back3_small,
		R.drawable.back4_small,
		R.drawable.back5_small,
		R.drawable.back6_small,
		R.drawable.back7_small,		
	};

	private static final int [] BackIdsNormal =
	{
		R.drawable.back0_normal,
		R.drawable.back1_normal,
		R.drawable.back2_normal,
		R.drawable.back3_normal,
		R.drawable.back4_normal,
		R.drawable.back5_normal,
		R.drawable.back6_normal,
		R.drawable.back7_normal,		
	};

	private static final int [] BackIdsVgaSmall =
	{
		R.drawable.back0_vga_small,
		R.drawable.back1_vga_small,
		R.drawable.back2_vga_small,
		R.drawable.back3_vga_small,
		R.drawable.back4_vga_small,
		R.drawable.back5_vga_small,
		R.drawable.back6_vga_small,
		R.drawable.back7_vga_small,		
	};
	
	private static final int [] BackIdsVgaNormal =
	{
		R.drawable.back0_vga_normal,
		R.drawable.back1_vga_normal,
		R.drawable.back2_vga_normal,
		R.drawable.back3_vga_normal,
		R.drawable.back4_vga_normal,
		R.drawable.back5_vga_normal,
		R.drawable.back6_vga_normal,
		R.drawable.back7_vga_normal,		
	};
	
	/**
	 * The back-id table matching this instance's screen class and size.
	 */
	private final int [] BackIds;
	
	/**
	 * Recycles the nine fixed bitmaps; call it only when the instance will no longer draw.
	 */
	void release()
	{
		BaseImage.recycle();
		MarkImage.recycle();
		EmptyImage.recycle();
		DragImage.recycle();
		JokerImage.recycle();
		ValueImage.recycle();
		SuitImage.recycle();
		PictureImage.recycle();
		JokerTextImage.recycle();
	}
	
	/**
	 * Thrown by the constructor when size is neither SMALL_CARDS nor NORMAL_CARDS; as an inner
	 * class it is tied to an enclosing instance.
	 */
	@SuppressWarnings("serial")
	class InvalidSizeException extends Exception {}
	  
	public CardData(int size, Context context) throws InvalidSizeException
	{
		mContext = context;
		
		// The stored back index defaults to 0 when nothing has been saved.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		BackNumber = prefs.getInt(CARD_BACK_KEY, 0);
				
		Resources resources = context.getResources();
		DisplayMetrics dm = Utils.getDisplayMetrics(context);
		// The smaller side decides the screen class, so the result is the same in portrait and
		// landscape; a 320 by 480 screen gives 320 and falls into the last branch.
		int min_dimension = Math.min(dm.widthPixels, dm.heightPixels); 
		if(min_dimension == 240)
		{
			xValueOffset = 2;
			yValueOffset = 2;
			switch(size)
			{
			case SMALL_CARDS:
				Angle = 1;
				PictureData = PictureData24;
				BackIds = BackIdsQvgaSmall;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_qvga_small);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_qvga_small);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_qvga_small);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_qvga_small);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_qvga_small);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_qvga_small);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_qvga_small);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_qvga_small);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_qvga_small);
				break;
			case NORMAL_CARDS:
				Angle = 2;
				PictureData = PictureData30;
				BackIds = BackIdsQvgaNormal;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_qvga_normal);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_qvga_normal);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_qvga_normal);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_qvga_normal);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_qvga_normal);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_qvga_normal);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_qvga_normal);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_qvga_normal);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_qvga_normal);
				break;
			default:
				// Throwing here also lets the compiler accept that every final field is assigned
				// on each path that returns.
				throw new InvalidSizeException();
			}
		}
		else if (min_dimension >= 480)
		{
			Angle = 3;			
			xValueOffset = 3;
			yValueOffset = 3;
			switch(size)
			{
			case SMALL_CARDS:
				PictureData = PictureData48;
				BackIds = BackIdsVgaSmall;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_vga_small);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_vga_small);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_vga_small);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_vga_small);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_vga_small);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_vga_small);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_vga_small);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_vga_small);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_vga_small);
				break;						
			case NORMAL_CARDS:
				PictureData = PictureData60;
				BackIds = BackIdsVgaNormal;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_vga_normal);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_vga_normal);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_vga_normal);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_vga_normal);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_vga_normal);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_vga_normal);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_vga_normal);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_vga_normal);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_vga_normal);
				break;
			default:
				throw new InvalidSizeException();
			}
		}
		else 
		{
			Angle = 2;			
			switch(size)
			{
			case SMALL_CARDS:
				// In this class only, the value margin depends on the size: 2 for small cards, 3
				// for normal.
				xValueOffset = 2;
				yValueOffset = 2;
				PictureData = PictureData32;
				BackIds = BackIdsSmall;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_small);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_small);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_small);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_small);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_small);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_small);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_small);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_small);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_small);
				break;
			case NORMAL_CARDS:
				xValueOffset = 3;
				yValueOffset = 3;
				PictureData = PictureData40;
				BackIds = BackIdsNormal;
				BaseImage = Utils.loadBitmap(resources, R.drawable.base_normal);
				MarkImage = Utils.loadBitmap(resources, R.drawable.mark_normal);				
				EmptyImage = Utils.loadBitmap(resources, R.drawable.empty_normal);				
		        DragImage = Utils.loadBitmap(resources, R.drawable.drag_normal);				
				JokerImage = Utils.loadBitmap(resources, R.drawable.joker_normal);
				ValueImage = Utils.loadBitmap(resources, R.drawable.value_normal);
				SuitImage = Utils.loadBitmap(resources, R.drawable.suit_normal);
				PictureImage = Utils.loadBitmap(resources, R.drawable.pictures_normal);
				JokerTextImage = Utils.loadBitmap(resources, R.drawable.joker_text_normal);
				break;
			default:
				throw new InvalidSizeException();
			}
		}
		// Card dimensions come from the base bitmap rather than a constant, so they follow
		// whatever image was loaded.
		Width = BaseImage.getWidth();
		Height = BaseImage.getHeight();
		
		// Needs BackIds set above; a stored index outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException here.
		BackImage = Utils.loadBitmap(resources, BackIds[BackNumber]);
		
		// The value bitmap is read as a grid of 13 columns and 3 rows, so these divisions give one
		// cell's width and height.
		xOffset = xValueOffset * 2 - 1 + ValueImage.getWidth() / 13;
		yOffset = yValueOffset * 2 - 1 + ValueImage.getHeight() / 3;	
		SizeType = size;
	}

	/**
	 * Repeats the constructor's screen-class test to pick the normal-size back table without
	 * building an instance.
	 */
	public static final int[] getNormalBackIds(Context context)
	{
		DisplayMetrics dm = Utils.getDisplayMetrics(context);
		int min_dimension = Math.min(dm.widthPixels, dm.heightPixels); 
		return (min_dimension == 240) ? BackIdsQvgaNormal : (min_dimension >= 480) ? BackIdsVgaNormal : BackIdsNormal;
	}
	
	/**
	 * Same screen-class test, returning 30, 60 or 40; a smaller side of 320 returns 40.
	 */
	public static final int getNormalWidth(Context context)
	{
		DisplayMetrics dm = Utils.getDisplayMetrics(context);
		int min_dimension = Math.min(dm.widthPixels, dm.heightPixels); 
		return (min_dimension == 240) ? 30 : (min_dimension >= 480) ? 60 : 40;	
	}
		
	/**
	 * Sets the back index and reloads BackImage; with store set it also writes the index to the
	 * preferences the constructor reads, committing synchronously.
	 */
	public final void setBackNumber(int number, boolean store)
	{
		BackNumber = number;
		if(BackIds != null)
			BackImage = Utils.loadBitmap(mContext.getResources(), BackIds[BackNumber]);
		
		if (store)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(CARD_BACK_KEY, number);
			editor.commit();
		}
	}

	/**
	 * Draws the empty-slot bitmap with its top-left at (x, y), then a marker inset by 3 pixels: a
	 * value cell for symbol 1 to 13, the joker text for 0, and nothing more for other values.
	 */
	final void DrawEmpty(Canvas canvas, int x, int y, int symbol)
	{
		Rect src_rect = new Rect(0, 0, EmptyImage.getWidth(), EmptyImage.getHeight());
		Rect dst_rect = new Rect(x, y, src_rect.right + x, src_rect.bottom + y);
		Paint paint = new Paint();
		canvas.drawBitmap(EmptyImage, src_rect, dst_rect, paint);

		x += 3;
		y += 3;
		
		if(symbol > 0 && symbol <= 13)
		{	
			final int w = ValueImage.getWidth() / 13;
			final int h = ValueImage.getHeight() / 3;

			// Column symbol-1 of the third row; with cells 10 wide, symbol 13 takes pixels 120 to
			// 130.
			src_rect.left = (symbol - 1) * w;
			src_rect.right = src_rect.left + w;
			src_rect.top = h + h;
			src_rect.bottom = src_rect.top + h;
			dst_rect.set(x, y, x + w, y + h);
			canvas.drawBitmap(ValueImage, src_rect, dst_rect, paint);			
		}
		else if(symbol == 0)
		{	
			// src_rect still starts at (0, 0) from the empty image, so only its far corner needs
			// resetting to cover the whole joker text bitmap.
			src_rect.right = JokerTextImage.getWidth();
			src_rect.bottom = JokerTextImage.getHeight();
			dst_rect.set(x, y, src_rect.right + x, src_rect.bottom + y);
			canvas.drawBitmap(JokerTextImage, src_rect, dst_rect, paint);			
		}
	}
}
