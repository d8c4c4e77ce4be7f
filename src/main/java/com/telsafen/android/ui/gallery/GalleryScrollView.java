/*
 * Holds the image panel, which is wider than the container, and pages it horizontally. Layout puts
 * the panel at minus the current page times the width. A drag moves the panel, and a release snaps
 * it to the nearest page with a short slide. A tap opens a folder or selects an image. The view
 * tracks the open folder and the folder-list page to return to on back.
 */
package com.telsafen.android.ui.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.telsafen.android.fav_solitaires.R;

public class GalleryScrollView extends ViewGroup {

	private GalleryImagePanel mImagePanel;
	private GalleryFolderVector mFolders;
	private GalleryFolder mCurrentFolder;
	private GalleryPageIndicator mPageIndicator;
	private boolean mDrag = false;
	private int mPrevX;
	private int mTouchX, mTouchY;
	private int mCurrentPage;
	private int mLastRootPage;
	private GalleryPage mPage;

	public GalleryScrollView(Context context) {
		super(context);
		init(context);
	}

	public GalleryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public GalleryScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// This lookup can come back null if it runs before the children exist; setFolders and
		// onLayout repeat it.
		mImagePanel = findViewById(R.id.Gallery_ImagePanel);
	}

	public void setFolders(GalleryPage page, GalleryFolderVector folders, GalleryPageIndicator page_indicator) {
		mPage = page;
		mFolders = folders;
		mCurrentFolder = null;
		mPageIndicator = page_indicator;
		
		if (mImagePanel==null)
			mImagePanel = findViewById(R.id.Gallery_ImagePanel);
		
		mImagePanel.setFolders(this, folders);
		folders.startScan(mImagePanel.getCellWidth(), mImagePanel.getCellHeight(), mImagePanel);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mImagePanel == null)
			mImagePanel = findViewById(R.id.Gallery_ImagePanel);

		int width = r - l;
		int height = b - t;
		// The grid is recomputed from the container size on each layout. The current page is
		// clamped when the page count shrinks, as after switching lists.
		mImagePanel.setPageSize(width, height);
		int page_count = mImagePanel.getPageCount();
		int page_width = mImagePanel.getPrefferedWidth();
		if (page_count > 0) {
			if (mCurrentPage >= page_count)
				mCurrentPage = page_count - 1;
			mPageIndicator.setPageData(page_count, mCurrentPage);
		}
		int page_left = -(mCurrentPage*width);
		mImagePanel.layout(page_left, 0, page_left+page_width, height);
	}

	@Override
	public boolean onTouchEvent(@NonNull android.view.MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mPrevX = x;
			mTouchX = x;
			mTouchY = y;
			mDrag = false;
			// The panel's left is negative, so subtracting it turns the touch into panel
			// coordinates.
			mImagePanel.setHighlight(x - mImagePanel.getLeft(), y);
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mDrag) {
				if (x != mPrevX) {
					mImagePanel.offsetLeftAndRight(x - mPrevX);
					mPrevX = x;
				}
			} else if (Math.max(Math.abs(x - mTouchX),  Math.abs(y - mTouchY)) > 12) {
				mImagePanel.hideHighlight();
				mDrag = true;
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch opens nothing; a cancelled drag snaps like a release.
			mImagePanel.hideHighlight();

		case MotionEvent.ACTION_UP:
			if (mDrag) {
				// Snaps to the nearer page. Example: width 1080 and left -1700 give page 1 with
				// remainder 620 > 540, so page 2 clamped to the last page. The panel jumps to
				// -2160 and the animation starts 460 px right, sliding from where it was.
				final int pos = -mImagePanel.getLeft();
				final int width = getWidth();
				int page = pos/width;
				final int page_count = mImagePanel.getPageCount();
				if (pos % width > width/2)
					page++;
				if (page < 0)
					page = 0;
				else if (page >= page_count)
					page = Math.max(0, page_count-1);
				if (mCurrentPage != page) {
					mCurrentPage = page;
					mPageIndicator.setPageData(mImagePanel.getPageCount(), mCurrentPage);
				}

				int new_page = page * width;
				if (new_page != pos) {
					mImagePanel.offsetLeftAndRight(pos - new_page);
					TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, new_page - pos,
							Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f);
					anim.setDuration(200);
					mImagePanel.setAnimation(anim);
					mImagePanel.startAnimation(anim);
				}
			} else {
				final int index = mImagePanel.getHighlightIndex();
				if (index >= 0) {
					if (mCurrentFolder == null) {
						if (index < mFolders.getCount()) {
							// The folder-list page is remembered for the back key. The panel is
							// reset to offset 0 before relayout shows page 0 of the folder.
							mLastRootPage = mCurrentPage;
							mCurrentPage = 0;
							mCurrentFolder = mFolders.get(index);
							mImagePanel.setCurrentFolder(mCurrentFolder);
							mImagePanel.offsetLeftAndRight(-mImagePanel.getLeft());
							requestLayout();
							postInvalidate();
							mPage.setTitle(R.string.gallery_select_image);
						} else
							mImagePanel.hideHighlight();
					} else {
						if (index < mCurrentFolder.getImageCount())
							mPage.onImageSelected(mCurrentFolder.getImagePath(index));
					}
				}
			}
			break;
			
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}
	
	public boolean onBackKey() {
		// Returns to the remembered folder-list page. False when the list is already shown,
		// leaving the key to the activity.
		if (mCurrentFolder != null) {
			mCurrentFolder = null;
			mCurrentPage = mLastRootPage;
			mImagePanel.setCurrentFolder(null);
			requestLayout();
			postInvalidate();
			mPage.setTitle(R.string.gallery_select_folder);
			return true;
		}
		return false;
	}

	public void onShowAllChanged(boolean show_all) {
		// Thumbnails and page count are rebuilt before relayout, which clamps the current page to
		// the new count.
		mImagePanel.updateFolderThumbnails();
		requestLayout();
		postInvalidate();
	}
}
