/*
 * Provides built-in low-resolution card images from drawable resources, with a QVGA set and an
 * HVGA set, each in a small and a normal variant. The constructor decodes both picture sheets and
 * both suit sheets once. Every picture sheet has one row per suit, and every suit sheet has one
 * column per suit. getIndexFromWidth picks the variant, getPicture and getSuit copy one cell into
 * a new bitmap without scaling, and every call of those two methods reuses the same two rectangles
 * and paint.
 */
package com.telsafen.android.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.CardSize;
import com.telsafen.android.ui.MainActivity;

public class LoResCardData extends CardDataResources
{
  /**
   * Thirteen (left, width) pairs, one per value: getPicture reads data[value*2] as the cell's left
   * edge and data[value*2+1] as its width.
   */
  private static final int[] SMALL_QVGA_PICTURE_DATA = 
    {0,9, 9,5, 34,5, 9,15, 19,15, 34,15, 44,15, 54,15, 69,12, 77,12, 89,22, 111,22, 133,22};

  private static final int[] NORMAL_QVGA_PICTURE_DATA = 
    {199,11, 0,7, 35,7, 0,21, 14,21, 35,21, 49,21, 63,21, 84,15, 94,15, 110,28, 170,28, 140,28};

  private static final int[] SMALL_HVGA_PICTURE_DATA = 
    {199,11, 0,7, 35,7, 0,21, 14,21, 35,21, 49,21, 63,21, 84,15, 94,15, 109,30, 169,30, 139,30};

  private static final int[] NORMAL_HVGA_PICTURE_DATA = 
    {257,13, 0,9, 45,9, 0,27, 18,27, 45,27, 63,27, 81,27, 108,21, 122,21, 143,38, 181,38, 219,38};

  private final Bitmap[] mPictures = new Bitmap[2];
  private final Bitmap[] mSuits = new Bitmap[2];

  private final int[][] mPictureData; 
  private final int[] mJokerIds;
  /**
   * A quarter of the normal suit sheet's width, because that sheet holds four suit cells side by
   * side.
   */
  private final int mNormalSuitWidth;
  private final int mNormalSuitHeight;
  private final boolean mQVGA;
  
  private final Context mContext;
  private final Paint paint = new Paint();
  private final Rect src_rect = new Rect();
  private final Rect dst_rect = new Rect();

  public LoResCardData(Context context, boolean qvga)
  {
    mContext = context;
    mQVGA = qvga;

    Resources res = context.getResources();
    
    int[] picture_ids, suit_ids;
    // In QVGA mode the normal variant reuses the small HVGA sheets, but each picture sheet is
    // paired with its own offset table.
    if (qvga)
    {
      picture_ids = new int[]{R.drawable.rus_pictures_qvga_small, R.drawable.rus_pictures_hvga_small};
      mPictureData = new int[][]{SMALL_QVGA_PICTURE_DATA, NORMAL_QVGA_PICTURE_DATA};
      suit_ids =new int[]{R.drawable.rus_suit_qvga_small, R.drawable.rus_suit_hvga_small};
      mJokerIds = new int[]{R.drawable.rus_joker_qvga_small, R.drawable.rus_joker_hvga_small};
    }
    else
    {
      picture_ids = new int[]{R.drawable.rus_pictures_hvga_small, R.drawable.rus_pictures_hvga_normal};
      mPictureData = new int[][]{SMALL_HVGA_PICTURE_DATA, NORMAL_HVGA_PICTURE_DATA};
      suit_ids =new int[]{R.drawable.rus_suit_hvga_small, R.drawable.rus_suit_hvga_normal};
      mJokerIds = new int[]{R.drawable.rus_joker_hvga_small, R.drawable.rus_joker_hvga_normal};
    }

    mPictures[0] = BitmapFactory.decodeResource(res, picture_ids[0]);
    mPictures[1] = BitmapFactory.decodeResource(res, picture_ids[1]);
    mSuits[0] = BitmapFactory.decodeResource(res, suit_ids[0]);
    mSuits[1] = BitmapFactory.decodeResource(res, suit_ids[1]);

    mNormalSuitWidth = mSuits[1].getWidth()/4;
    mNormalSuitHeight = mSuits[1].getHeight();
  }
  
  /**
   * Returns 0 for the small variant and 1 for the normal one; for example on QVGA a width of 24
   * gives 0 and 25 gives 1.
   */
  private int getIndexFromWidth(int width)
  {
    if (mQVGA)
      return width <= 24 ? 0 : 1;
    else
      return width <= 32 ? 0 : 1;
  }

  @Override
  public Bitmap getPicture(int value, int suit, int width, int angle)
  {
    final int n = getIndexFromWidth(width);
    final Bitmap src = mPictures[n];
    final int[] data = mPictureData[n];
    // For example value 3 reads its left edge from data[6] and its width from data[7]; the cell
    // height is a quarter of the sheet height, and its row starts at suit*h.
    final int w = data[value*2+1];
    final int h = src.getHeight() / 4;

    dst_rect.top = 0;
    dst_rect.left = 0;
    dst_rect.right = w;
    dst_rect.bottom = h;

    src_rect.left = data[value*2];
    src_rect.top = suit*h;
    src_rect.right = src_rect.left + w;
    src_rect.bottom = src_rect.top + h;

    Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    // Cleared to transparent, so pixels not covered by the copied cell stay transparent.
    result.eraseColor(0);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(src, src_rect, dst_rect, paint);

    return result;
  }

  @Override
  public int getMaxPictureHeight(int width)
  {
    return mPictures[getIndexFromWidth(width)].getHeight() / 4;
  }

  @Override
  public Bitmap getSuit(int suit, int width, int height)
  {
    // The small sheet is used only when the normal cell exceeds the requested size in both width
    // and height. The result always has the full cell size of the chosen sheet.
    Bitmap src = mSuits[(mNormalSuitWidth > width && mNormalSuitHeight > height) ? 0 : 1];
    final int w = src.getWidth() / 4;
    final int h = src.getHeight();

    dst_rect.top = 0;
    dst_rect.left = 0;
    dst_rect.right = w;
    dst_rect.bottom = h;

    src_rect.left = suit*w;
    src_rect.top = 0;
    src_rect.right = src_rect.left + w;
    src_rect.bottom = src_rect.top + h;

    Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    result.eraseColor(0);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(src, src_rect, dst_rect, paint);

    return result;
  }

  @Override
  public Bitmap getJoker(int width, int height)
  {
    // The requested height is ignored, and each call decodes a new bitmap from resources.
    return BitmapFactory.decodeResource(mContext.getResources(), mJokerIds[getIndexFromWidth(width)]);
  }

  @Override
  public int getSubstrateColor()
  {
    // Opaque white.
    return 0xFFFFFFFF;
  }
  
	@Override
	public CardValueData getValueData(MainActivity activity, CardSize size, Typeface font)
	{
		return new LoResCardValueData(activity, size, mQVGA);
	}
}
