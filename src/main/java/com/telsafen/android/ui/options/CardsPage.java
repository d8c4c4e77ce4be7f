/*
 * Shows three rows over a preview of the cards: the back, the faces and the rank font. The back
 * and the faces are theme paths, where "*" plus an index names a built-in entry and any other path
 * names a file. Every pick goes through setPath, which sets the path, stores the theme and applies
 * it; applyTheme then redraws the preview from mImages. Card set files live in one folder under
 * the app's files, and addCardSet copies a picked file there and keeps it only when CardDataFile
 * can read it.
 */
package com.telsafen.android.ui.options;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telsafen.android.cards.BuiltinCards;
import com.telsafen.android.cards.CardData;
import com.telsafen.android.cards.CardDataFile;
import com.telsafen.android.cards.CardDataImages;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Utils;
import com.telsafen.android.theme.CardsPreview;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.Dialog;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.gallery.GalleryListener;
import com.telsafen.android.ui.gallery.GalleryPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cards: their back (built-in or an image from the gallery), their faces (a built-in card set
 * or a card set file) and the rank font, over a preview of the cards.
 */
public class CardsPage extends ThemeListPage implements GalleryListener {
	/** The request of the card set file the user opens; the activity passes it to addCardSet. */
	public static final int OPEN_CARD_SET = 1301;
	private static final String CARD_SETS_FOLDER = "cards";
	private static final int BACK = 0, FACES = 1, FONT = 2;

	/**
	 * Made once; getItemImage calls update before it reads the back, so the image follows the
	 * current theme.
	 */
	private final CardDataImages mImages;
	private final CardsPreview mPreview;

	public CardsPage(MainActivity activity) {
		super(activity, R.string.cards);
		mImages = new CardDataImages(new CardData(activity, false));
		mPreview = new CardsPreview(activity);
		int padding = (int) (8 * activity.getScale());
		mPreview.setPadding(padding, padding, padding, padding);
		((LinearLayout) findViewById(R.id.ThemeList_Header)).addView(mPreview,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPreview.setCards(activity, mImages, false);
	}

	/** The card set files the user has added, oldest first. */
	private static List<File> getCardSetFiles(MainActivity activity) {
		// listFiles gives null when the folder does not exist yet, which becomes an empty list.
		File[] files = new File(activity.getFilesDir(), CARD_SETS_FOLDER).listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null)
			list.addAll(Arrays.asList(files));
		// Sorting File objects compares their paths, so within this one folder the order is by
		// file name.
		java.util.Collections.sort(list);
		return list;
	}

	/**
	 * Copies a card set file the user picked into the app's files and shows its cards; a file
	 * that is no card set is refused with a message.
	 */
	public static void addCardSet(MainActivity activity, Uri uri) {
		String name = uri.getLastPathSegment();
		// A missing name, one containing a slash, or one not ending in .zip (in any case) is
		// replaced by a time-stamped name. Example: "Deck.ZIP" is kept, while "deck.txt" becomes
		// cards<millis>.zip. A name that already exists is overwritten.
		if (name == null || name.indexOf('/') >= 0 || !name.toLowerCase().endsWith(".zip"))
			name = "cards" + System.currentTimeMillis() + ".zip";
		File folder = new File(activity.getFilesDir(), CARD_SETS_FOLDER);
		File file = new File(folder, name);
		try {
			folder.mkdirs();
			InputStream input = activity.getContentResolver().openInputStream(uri);
			OutputStream output = new FileOutputStream(file);
			try {
				Utils.copy(input, output);
			} finally {
				input.close();
				output.close();
			}
			// The object is not kept; only whether building it throws decides if the copy is a
			// card set.
			new CardDataFile(activity, file);
		} catch (Exception e) {
			e.printStackTrace();
			// The rejected copy is deleted so that it does not show up in the faces list.
			file.delete();
			activity.showToast(R.string.card_set_error, android.widget.Toast.LENGTH_LONG);
			return;
		}
		// Reached only after the file was copied and accepted.
		setPath(activity, Theme.CARD_FACES, file.getPath());
	}

	/**
	 * The path is set before the theme is stored, and the theme is stored before it is applied.
	 */
	private static void setPath(MainActivity activity, Theme theme, String path) {
		theme.setPath(path);
		activity.mThemeManager.store();
		activity.applyTheme();
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		mPreview.setCards(mActivity, mImages, false);
	}

	@Override
	protected int getItemCount() {
		return 3;
	}

	@Override
	protected String getItemName(int position) {
		return mActivity.getString(position == BACK ? R.string.card_back : position == FACES ? R.string.card_faces : R.string.rank_font);
	}

	private int getIndex(String path) {
		// Example: "*2" gives 2, and a file path gives -1.
		return path.startsWith("*") ? Integer.parseInt(path.substring(1)) : -1;
	}

	@Override
	protected String getItemText(int position) {
		// The text is taken from the view the font adapter builds for the current font, so it
		// matches the spinner's label.
		if (position == FONT)
			return ((android.widget.TextView) mActivity.mValueFonts.getView(mActivity.mValueFonts.getCurrentId(), null, null))
					.getText().toString();
		String path = (position == BACK ? Theme.CARD_BACK : Theme.CARD_FACES).getPath();
		int index = getIndex(path);
		if (index < 0)
			return new File(path).getName();
		// Built-in backs are numbered from 1; built-in faces show their own name.
		return position == BACK ? mActivity.getString(R.string.card_back_builtin, index + 1)
				: mActivity.getString(BuiltinCards.values()[index].mNameId);
	}

	@Override
	protected Bitmap getItemImage(int position) {
		if (position != BACK)
			return null;
		mImages.update();
		return mImages.getBack();
	}

	@Override
	protected void onItemClick(int position) {
		if (position == BACK)
			chooseBack();
		else if (position == FACES)
			chooseFaces();
		else
			chooseFont();
	}

	private void chooseBack() {
		int count = CardDataImages.BACK_IDS.length;
		CharSequence[] items = new CharSequence[count + 1];
		for (int i = 0; i < count; i++)
			items[i] = mActivity.getString(R.string.card_back_builtin, i + 1);
		items[count] = mActivity.getString(R.string.background_gallery);
		// When the back is a gallery file, the last item, the gallery, is marked.
		int checked = getIndex(Theme.CARD_BACK.getPath());
		Dialog.showSingleChoiceItems(mActivity, R.string.card_back, items, checked < 0 ? count : checked, new Dialog.OnItemClickListener() {
			@Override
			public void onDialogItemClicked(int index) {
				if (index < count)
					setPath(mActivity, Theme.CARD_BACK, "*" + index);
				else
					mActivity.showPage(new GalleryPage(mActivity, CardsPage.this), true);
			}
		});
	}

	@Override
	public void onImageSelected(String file_path) {
		setPath(mActivity, Theme.CARD_BACK, file_path);
	}

	private void chooseFaces() {
		BuiltinCards[] builtin = BuiltinCards.values();
		List<File> files = getCardSetFiles(mActivity);
		CharSequence[] items = new CharSequence[builtin.length + files.size() + 1];
		String path = Theme.CARD_FACES.getPath();
		// Starts as the built-in index, or -1 for a file. The loop below replaces it with the
		// file's row when the path is in the folder, and otherwise it stays -1.
		int checked = getIndex(path);
		for (int i = 0; i < builtin.length; i++)
			items[i] = mActivity.getString(builtin[i].mNameId);
		for (int i = 0; i < files.size(); i++) {
			items[builtin.length + i] = files.get(i).getName();
			if (files.get(i).getPath().equals(path))
				checked = builtin.length + i;
		}
		items[items.length - 1] = mActivity.getString(R.string.card_set_open);
		Dialog.showSingleChoiceItems(mActivity, R.string.card_faces, items, checked, new Dialog.OnItemClickListener() {
			@Override
			public void onDialogItemClicked(int index) {
				// Example: 3 built-in sets and 2 files give items 0 to 2 for built-in sets, 3 and
				// 4 for files, and 5 for opening a new file.
				if (index < builtin.length)
					setPath(mActivity, Theme.CARD_FACES, "*" + index);
				else if (index < items.length - 1)
					setPath(mActivity, Theme.CARD_FACES, files.get(index - builtin.length).getPath());
				else
					mActivity.openFile(OPEN_CARD_SET);
			}
		});
	}

	private void chooseFont() {
		Spinner spinner = new Spinner(mActivity);
		spinner.setAdapter(mActivity.mValueFonts);
		spinner.setSelection(mActivity.mValueFonts.getCurrentId());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner may report the selection it was given; this check keeps that from
				// applying the theme again.
				if (position != mActivity.mValueFonts.getCurrentId()) {
					mActivity.mValueFonts.setCurrentId(position);
					mActivity.applyTheme();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Dialog.showView(mActivity, R.string.rank_font, spinner);
	}
}
