/*
 * Draws a horizontally paged grid of thumbnail cells. Each cell is either a folder, shown with its
 * name and image count, or an image of the current folder. setPageSize derives the rows, columns,
 * cell size and page count from the page size and the screen DPI; the scroll view lays this panel
 * out as wide as all its pages and shifts it left to show one page. Folder thumbnails are made on
 * a background thread in run, and image thumbnails are made by the folder, which reports back
 * through onLoadComplete. A repaint is requested only when the finished index is on a visible page
 * and the last draw has completed. onDraw and the loader thread share the folder list under
 * mFolders.mScanSync.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.Theme;

public class GalleryImagePanel extends View implements Runnable, GalleryFolder.LoadCompleteListener {

	/**
	 * Target cell edge in inches. The screen span in inches divided by this gives the number of
	 * cells along the shorter side.
	 */
	private static final float THUMBNAIL_SIZE = 0.5f;
	private static final int LABEL_BACKGROUND = 0xC0202020;
	private static final int LABEL_COLOR = 0xFFFFFFFF;	
	
	private GalleryFolderVector mFolders;
	private GalleryFolder mCurrentFolder;
	private GalleryScrollView mScrollView;
	private Bitmap mDefaultImage;
	
	private int mRowCount, mColumnCount, mPageSize;
	private int mCellWidth, mCellHeight;
	private int mPageCount;
	/**
	 * -1 means no cell is highlighted.
	 */
	private int mHighlightIndex = -1;
	private int mPageWidth, mPageHeight;

	private Thread mThread = null;
	private final Paint paint = new Paint();
	private final Paint text_paint = new Paint();
	private final Rect src_rect = new Rect();
	private final Rect dst_rect = new Rect();
	private final Rect clip_rect = new Rect();
	/**
	 * Set when onDraw finishes and cleared when a repaint is requested, so loader callbacks post
	 * at most one invalidate per completed draw.
	 */
	private boolean mUpdated = false;
	private float mTextSize;
	private Paint.FontMetricsInt mFontMetrics = new Paint.FontMetricsInt();
	
	public GalleryImagePanel(Context context) {
		super(context);
		init(context);
    }
	
	public GalleryImagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryImagePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mDefaultImage = Utils.loadBitmap(context.getResources(), android.R.drawable.ic_menu_gallery);
		DisplayMetrics dm = Utils.getDisplayMetrics(getContext());
		
		setPageSize(dm.widthPixels, dm.heightPixels);
		
		mTextSize = 10.f*dm.scaledDensity;
	}

	/**
	 * Zero sizes are ignored so the page size stays nonzero for the divisions in onDraw. Example:
	 * portrait 1080x1920 at xdpi 400 is 2.7 in / 0.5, giving 5 columns of 216 px; 1920/216 gives 8
	 * rows, so 40 cells per page. The cells become 195x216 after the margin.
	 */
	public void setPageSize(int width, int height) {
		if (width==0 || height==0)
			return;
		
		mPageWidth = width;
		mPageHeight = height;
		
		DisplayMetrics dm = Utils.getDisplayMetrics(getContext());
		if (width < height) {
			mColumnCount = (int) (width/dm.xdpi/THUMBNAIL_SIZE);
			if (mColumnCount <=0)
				mColumnCount = 1;
			mRowCount = height/(width/mColumnCount);
		} else {
			mRowCount = (int) (height/dm.ydpi/THUMBNAIL_SIZE);
			if (mRowCount <= 0)
				mRowCount = 1;
			mColumnCount = width/(height/mRowCount);
		}

		mPageSize = mColumnCount*mRowCount;
		
		int count;
		if (mCurrentFolder != null)
			count = mCurrentFolder.getImageCount();
		else
			count = (mFolders != null ? mFolders.getCount() : 0); 
		// Ceiling division: 41 items at 40 per page gives (39+41)/40 = 2 pages, and 0 items gives
		// 0 pages.
		mPageCount = (mPageSize-1 + count)/mPageSize;

		mCellWidth = width/mColumnCount;
		// A tenth of each step is dropped as a gap; onDraw centres the cell in its step with x_off
		// and y_off.
		mCellWidth -= mCellWidth/10;
		mCellHeight = height/mRowCount;
		mCellHeight -= mCellHeight/10;
	}
		
	public int getCellWidth() {
		return mCellWidth;
	}

	public int getCellHeight() {
		return mCellHeight;
	}

	public void setFolders(GalleryScrollView scroll_view, GalleryFolderVector folders) {
		mScrollView = scroll_view;
		mFolders = folders;
		setCurrentFolder(null);
	}
	
	/**
	 * The folder loader is joined before the switch so it is not writing thumbnails meanwhile. The
	 * old folder's thumbnails are recycled unless it is reselected. Before the grid has been
	 * measured this only stores the folder. null returns to the folder list and restarts the
	 * loader.
	 */
	public void setCurrentFolder(GalleryFolder folder) {
		stopFolderThumbnailLoader();
	
		if (mCurrentFolder != null) {
			if (mCurrentFolder!=folder)
				mCurrentFolder.recycleThumbnails(false);
		}
		
		mCurrentFolder = folder;
		if (mColumnCount == 0 || mRowCount == 0)
			return;
		
		int count;
		if (folder != null) {
			count = folder.getImageCount();
			folder.createAllThumbnails(getContext(), mCellWidth, mCellHeight, this);
		} else {
			count = mFolders.getCount();
			startFolderThumbnailLoader();
		}
		mPageCount = (mPageSize -1 + count)/mPageSize;
		mHighlightIndex = -1;
		postInvalidate();
	}
	
	/**
	 * Rebuilds the thumbnails and page count for the current list without switching folders or
	 * repainting; the caller requests layout and redraw.
	 */
	public void updateFolderThumbnails() {
		int count;
		if (mCurrentFolder != null) {
			count = mCurrentFolder.getImageCount();
			mCurrentFolder.stopLoader();
			mCurrentFolder.createAllThumbnails(getContext(), mCellWidth, mCellHeight, this);
		} else {
			stopFolderThumbnailLoader();
			count = mFolders.getCount();
			startFolderThumbnailLoader();
		}
		mPageCount = (mPageSize -1 + count)/mPageSize;
		mHighlightIndex = -1;
	}
	
	/**
	 * Starts at most one thread, and only if some folder still lacks the thumbnail of its first
	 * image; the loop stops at the first such folder.
	 */
	private void startFolderThumbnailLoader() {
		for (GalleryFolder folder : mFolders) {
			if (folder.getImageThumbnail(0) == null) {
				mThread = new Thread(this, "Folder Thumbnails Loader");
				mThread.start();
				break;
			}
		}
	}
	
	/**
	 * Clearing mThread before the join is what makes the run loop exit; the join then waits for
	 * the folder being processed to finish.
	 */
	private void stopFolderThumbnailLoader() {
		Thread thread = mThread;
		if (thread != null) {
			mThread = null;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * At least one page wide, even when the list is empty.
	 */
	public int getPrefferedWidth() {
		return (mPageCount == 0 ? mPageWidth : mPageWidth*mPageCount);
	}

	protected void onDraw(Canvas canvas)
	{
    	synchronized (mFolders.mScanSync) {
    		
    		canvas.getClipBounds(clip_rect);
    		int x_step = mPageWidth/mColumnCount;
    		int y_step = mPageHeight/mRowCount;
    		// Only pages overlapping the clip are drawn, starting from the first cell of the first
    		// page. Example: page width 1080 and clip left 1200 give page 1 and index 40.
    		int first_page = clip_rect.left / mPageWidth;
    		int last_page = clip_rect.right / mPageWidth;
    		int page_x = first_page * mPageWidth;
    		int index = mPageSize * first_page;
			final int thumb_count = (mCurrentFolder != null ? mCurrentFolder.getImageCount() : mFolders.getCount());
			final int x_off = (x_step - mCellWidth)/2;
			final int y_off = (y_step - mCellHeight)/2;

    		paint.setAntiAlias(true);
    		paint.setFilterBitmap(true);
    		
			if (mCurrentFolder == null) {
	    		text_paint.setAntiAlias(true);
	    		text_paint.setTextSize(mTextSize);
	    		text_paint.setColor(LABEL_COLOR);
	    		text_paint.getFontMetricsInt(mFontMetrics);    		
			}
			
    		for (int p = first_page; p <= last_page; p++) {
        		int y = 0;
        		for (int i=0; i < mRowCount; i++) {
        			int x = page_x;
        			for (int k=0; k < mColumnCount; k++) {
        				// Running out of items ends the draw early but still counts as a completed
        				// draw.
        				if (index >= thumb_count) {
        					mUpdated = true;
        					return;
        				}
        				
            			// The highlight fills the whole step, including the margin, beneath the
            			// frame and thumbnail.
            			if (mHighlightIndex == index) {
            				dst_rect.set(x, y, x+x_step, y+y_step);
            				paint.setStyle(Style.FILL);
            	    		paint.setColor(Theme.HIGHLIGHT_COLOR.getColor());
            	    		canvas.drawRect(dst_rect, paint);
            	    		paint.reset();
            			}

            			
            			final Bitmap thumb = (mCurrentFolder != null ? 
            					mCurrentFolder.getImageThumbnail(index) : mFolders.get(index).getThumbnail());

        	    		paint.setColor(0xFF808080);
        	    		paint.setStrokeWidth(1.f);
        	    		paint.setStyle(Style.STROKE);
        	    		dst_rect.set(x+x_off, y+y_off, x+x_step-x_off, y+y_step-y_off);
        	    		canvas.drawRect(dst_rect, paint);
            			if (thumb != null) {
            				final int thumb_width = thumb.getWidth();
                			final int thumb_height = thumb.getHeight();
                			src_rect.set(0, 0, thumb_width, thumb_height);
                			int dst_width;
                			int dst_height;
                			dst_width = mCellWidth;
                			// Fit inside the cell, keeping the aspect ratio. In a 195x216 cell, a
                			// 100x50 thumbnail becomes 195x97; a 50x100 thumbnail would be 390
                			// high, so it becomes 108x216.
                			dst_height = mCellWidth*thumb_height/thumb_width;
                			if (dst_height > mCellHeight) {
                				dst_height = mCellHeight;
                				dst_width = mCellHeight*thumb_width/thumb_height;
                			}
                			int dst_x = x + (x_step - dst_width)/2;
                			int dst_y = y + (y_step - dst_height)/2;
                			dst_rect.set(dst_x, dst_y, dst_x + dst_width, dst_y + dst_height);
                			canvas.drawBitmap(thumb, src_rect, dst_rect, paint);
            			} else if (mDefaultImage != null) {
            				canvas.drawBitmap(mDefaultImage, x + (x_step - mDefaultImage.getWidth())/2, 
            						y + (y_step - mDefaultImage.getHeight())/2, paint);
            			}
            			
            			if (mCurrentFolder == null) {
        					GalleryFolder folder = mFolders.get(index);
                			paint.setColor(LABEL_BACKGROUND);
                			paint.setStyle(Style.FILL);
        					dst_rect.left = x+x_off;
        					dst_rect.right = x+x_step-x_off;
        					dst_rect.bottom = y+y_step-y_off;
        					// The label band spans the font's full line box above the frame
        					// bottom. FontMetricsInt.top is negative, so bottom - top is the line
        					// height.
        					dst_rect.top = dst_rect.bottom -mFontMetrics.bottom +mFontMetrics.top;
        					canvas.drawRect(dst_rect, paint);
        					
        					final String count_text = Integer.toString(folder.getImageCount()); 
        			        final int count_text_width = (int)text_paint.measureText(count_text);
        					String name = folder.getName();
        					final int name_width = (int) text_paint.measureText(name);
        			        // The count is right-aligned 1 px from the band edge, with its
        			        // baseline raised by the font descent.
        			        canvas.drawText(count_text, dst_rect.right - count_text_width - 1, 
        			        		dst_rect.bottom - mFontMetrics.bottom, text_paint);
        			        int max_width = dst_rect.width() - count_text_width - 2;
        			        // Shortens the name one character at a time until the prefix plus the
        			        // ellipsis fits beside the count. It stops at one character even if
        			        // that is still too wide.
        			        if (name_width > max_width) {
        			        	max_width -= text_paint.measureText("…");
        			        	int len = name.length() - 1;
        			        	while (len > 1) {
        			        		if (text_paint.measureText(name, 0, len) <= max_width)
        			        			break;
        			        		len--;
        			        	}
        			        	name = name.substring(0, len) + '…';
        			        }
        			        canvas.drawText(name, dst_rect.left, dst_rect.bottom - mFontMetrics.bottom, text_paint);        					
            			}
            			index++;
            			x += x_step;
        			}
        			y += y_step;
        		}
        		page_x += mPageWidth;
        	}
    		mUpdated = true;
        }
	}
	
	@Override
	public void onLoadComplete(final int index) {
		final int thumb_count = (mCurrentFolder != null ? mCurrentFolder.getImageCount() : mFolders.getCount());		
		// The list can grow while it is scanned; a changed page count needs a new layout, which
		// recomputes mPageCount through setPageSize.
		final int page_count = (mPageSize +thumb_count -1)/mPageSize; 
		if (mPageCount != page_count) {
			post(new Runnable() {

				@Override
				public void run() {
					mScrollView.requestLayout();
					postInvalidate();
				}
			});
		} else if (mUpdated && isThumbnailVisible(index)) {
			mUpdated = false;
			postInvalidate();
		}
	}

	@Override
	public void run() {
		// The lock is held only to read the list, so onDraw does not wait for the thumbnails.
		for (int index = 0; mThread != null; index++) {
			GalleryFolder folder;
			synchronized (mFolders.mScanSync) {
				if (index >= mFolders.getCount())
					break;
				folder = mFolders.get(index);
			}
			if (folder.getImageThumbnail(0) == null) {
				folder.createThumbnail(getContext(), mCellWidth, mCellHeight);
				if (mUpdated && mCurrentFolder == null && isThumbnailVisible(index)) {
					mUpdated = false;
					postInvalidate();
				}
			}
		}
		mThread = null;
	}
	
	private boolean isThumbnailVisible(int index) {
		// getLeft is the panel's negative offset in the scroll view. Example: left -1080, view
		// width 1080 and page width 1080 give pages 1 to 1, so index 45 at 40 per page is visible.
		int first_page = -getLeft()/mPageWidth;
		int last_page = (-getLeft() + mScrollView.getWidth() - 1)/mPageWidth;
		int index_page = index/mPageSize;
		return (first_page <= index_page && index_page <= last_page);
	}
	
	/**
	 * x is in panel coordinates. Example: with page width 1080, steps 216x240 and 5 columns,
	 * x=1300 and y=500 give page 1, column 1 and row 2, which is index 40+10+1 = 51. An index past
	 * the item count clears the highlight.
	 */
	public void setHighlight(int x, int y) {
		if (x < 0)
			return;
		
		int x_step = mPageWidth/mColumnCount;
		int y_step = mPageHeight/mRowCount;
		int page = x/mPageWidth;
		int column = (x % mPageWidth)/x_step;
		int row = y/y_step;
		mHighlightIndex = page*mPageSize + row*mColumnCount + column;
		int count = (mCurrentFolder != null ? mCurrentFolder.getImageCount() : mFolders.getCount());
		if (mHighlightIndex < count)
			invalidate();
		else
			mHighlightIndex = -1;
	}
	
	public void hideHighlight() {
		if (mHighlightIndex >= 0) {
			mHighlightIndex = -1;
			invalidate();
		}
	}
	
	public int getPageCount() {
		return mPageCount;
	}

	public int getHighlightIndex() {
		return mHighlightIndex;
	}
}
