/*
 * Hosts the gallery screen. It builds the folder list with the saved all-images setting, wires the
 * list into the scroll view and page indicator, and saves and applies changes of the checkbox.
 * Picking an image hands its path to the listener and leaves the page. The back key goes to the
 * scroll view first, so it can return from a folder to the folder list.
 */
package com.telsafen.android.ui.gallery;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.ui.GameActivityPage;
import com.telsafen.android.ui.MainActivity;

public class GalleryPage extends GameActivityPage implements OnCheckedChangeListener {
	
	private static final String ALL_GALLERY_IMAGES_KEY = "ALL_GALLERY_IMAGES";

	private final GalleryFolderVector mFolders;
	private final GalleryScrollView mScrollView;
	private final GalleryListener mGalleryListener;
	private final MainActivity mActivity;
	
	public GalleryPage(MainActivity activity, GalleryListener listener) {
		super(activity, R.layout.gallery_page, R.string.gallery_select_folder);
		mActivity = activity;
		View page_view = getPageView();
		boolean show_all = mActivity.mSettings.getBoolean(ALL_GALLERY_IMAGES_KEY, false);
		mFolders = new GalleryFolderVector(activity, show_all);
		mGalleryListener = listener;
		mScrollView = page_view.findViewById(R.id.Gallery_ImageScrollView);
		mScrollView.setFolders(this, mFolders, page_view.findViewById(R.id.Gallery_PageIndicator));
		CheckBox cb = page_view.findViewById(R.id.Gallery_AllImagesCheckbox);
		cb.setChecked(show_all);
		cb.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onBackKey() {
		return mScrollView.onBackKey();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The setting is stored and the list updated before the scroll view refreshes the panel
		// from that list.
		mActivity.mSettings.putBoolean(ALL_GALLERY_IMAGES_KEY, isChecked);
		mFolders.setShowAll(isChecked);
		mScrollView.onShowAllChanged(isChecked);
	}
	
	public void setTitle(int title_id) {
		setTitle(mActivity.getString(title_id));
	}

	public void onImageSelected(String path) {
		// The listener is optional; the page is left either way.
		if (mGalleryListener != null)
			mGalleryListener.onImageSelected(path);
		mActivity.pageBack();
	}
}
