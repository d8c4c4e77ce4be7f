/*
 * Shows a page of settings rows and acts as the list's own adapter and click handler. Subclasses
 * fill mItems through the add methods, which make three kinds of row. Flag rows toggle a boolean,
 * popup rows open a single-choice dialog that stores an int, and custom rows pass the click to
 * onCustomItemClick. Values are read from and written to mActivity.mSettings under each row's key.
 * Each change is reported through changedBooleanKey or changedIntKey, which subclasses can
 * override to react.
 */
package com.telsafen.android.ui.options;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.Settings;
import com.telsafen.android.theme.Theme;
import com.telsafen.android.ui.BaseActivityPage;
import com.telsafen.android.ui.MainActivity;
import com.telsafen.android.ui.popup.MenuPopupItem;

import java.util.Vector;

public class SettingsList extends BaseActivityPage implements ListAdapter, AdapterView.OnItemClickListener {

	/**
	 * One row holds its settings key, its texts, and either a boolean default (mItemNames null) or
	 * choice labels with their stored values; an empty mItemNames marks a custom row.
	 */
	private static final class SettingsListItem {
		final String mName;
		final String mKey;
		/**
		 * Not final so setSecondText can replace the subtitle after the row is built; null hides
		 * the subtitle view.
		 */
		String mSecondText;
		final boolean mDefaultBool;
		final String[] mItemNames;
		final int[] mItemValues;
		final int mDefaultValue;

		private SettingsListItem(Context context, String key, String name, String second_name, boolean default_bool,
				int[] item_name_ids, int item_values[], int default_value) {
			mKey = key;
			mName = name;
			mSecondText = second_name;
			mDefaultBool = default_bool;
			if (item_name_ids != null) {
				int count = item_name_ids.length;
				mItemNames = new String[count];
				mItemValues = new int[count];
				int i;
				// Each choice first stores its own index, so without item_values the setting holds
				// 0, 1, 2 and so on.
				for (i = 0; i < count; i++) {
					mItemNames[i] = context.getString(item_name_ids[i]);
					mItemValues[i] = i;
				}
				// Supplied values overwrite only the leading slots; e.g. three labels with values
				// {10, 20} give mItemValues {10, 20, 2}.
				if (item_values != null)
					for (i = 0; i < count && i < item_values.length; i++)
						mItemValues[i] = item_values[i];
			} else {
				mItemNames = null;
				mItemValues = null;
			}
			mDefaultValue = default_value;
		}

		private SettingsListItem(Context context, String key, int name_id, int second_name_id, boolean default_bool,
				int[] item_name_ids, int item_values[], int default_value) {
			// A zero second_name_id means no subtitle, giving a null mSecondText.
			this(context, key, context.getString(name_id), second_name_id != 0 ? context.getString(second_name_id)
					: null, default_bool, item_name_ids, item_values, default_value);
		}

		SettingsListItem(Context context, String key, int name_id, int second_name_id, boolean default_bool) {
			this(context, key, name_id, second_name_id, default_bool, null, null, 0);
		}

		SettingsListItem(Context context, String key, String name, String second_name, boolean default_bool) {
			this(context, key, name, second_name, default_bool, null, null, 0);
		}

		SettingsListItem(Context context, String key, int name_id, int second_name_id, int[] item_name_ids,
				int item_values[], int default_value) {
			this(context, key, name_id, second_name_id, false, item_name_ids, item_values, default_value);
		}

		SettingsListItem(Context context, String key, int name_id, int second_name_id, int[] item_name_ids,
				int default_value) {
			this(context, key, name_id, second_name_id, false, item_name_ids, null, default_value);
		}

	}

	/**
	 * Row order here is the list order, and adapter positions index straight into it.
	 */
	private final Vector<SettingsListItem> mItems = new Vector<SettingsListItem>();

	protected final ListView mListView;
	private DataSetObserver mObserver = null;

	public SettingsList(MainActivity activity, int name_id) {
		super(activity, R.layout.list_page, name_id);
		mListView = (ListView) getPageView().findViewById(R.id.ListPage_List);
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions (see getItemId), which stay fixed since mItems is private and only
		// ever appended to.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is for flag rows and type 1 for popup and custom rows, which both have a non-null
		// mItemNames; getView inflates the matching layout, so recycled views fit their row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		SettingsListItem item = mItems.get(position);
		return (item.mItemNames != null) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsListItem item = mItems.get(position);

		// A recycled convertView has the same view type, so it already has the right layout and
		// only needs rebinding.
		View item_view = convertView;
		if (item_view == null) {
			LayoutInflater in = LayoutInflater.from(mActivity);
			item_view = in.inflate(item.mItemNames != null ? R.layout.options_item : R.layout.options_flag_item, null);
		}

		TextView text_view = (TextView) item_view.findViewById(R.id.OptionsItem_Name);
		// Each lookup is null-checked, so either layout may lack any of these views.
		if (text_view != null) {
			text_view.setText(item.mName);
			text_view.setTextColor(Theme.NORMAL_TEXT_COLOR.getColor());
		}

		text_view = (TextView) item_view.findViewById(R.id.OptionsItem_SecondName);
		if (text_view != null) {
			text_view.setTextColor(Theme.NORMAL_TEXT_COLOR.getColor());
			if (item.mSecondText != null) {
				text_view.setText(item.mSecondText);
				text_view.setVisibility(View.VISIBLE);
			} else
				text_view.setVisibility(View.GONE);
		}

		// Only flag rows show a checkbox, drawn from the current setting so it follows each
		// toggle.
		if (item.mItemNames == null) {
			ImageView image_view = (ImageView) item_view.findViewById(R.id.OptionsItem_Flag);
			if (image_view != null) {
				boolean flag = mActivity.mSettings.getBoolean(item.mKey, item.mDefaultBool);
				image_view.setImageResource(flag ? R.drawable.btn_check_on : R.drawable.btn_check_off);
			}
		}

		return item_view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Only the most recent observer is kept.
		mObserver = observer;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Clears only when the same observer is passed, leaving a newer registration in place.
		if (mObserver == observer)
			mObserver = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SettingsListItem item = mItems.get(position);

		Settings settings = mActivity.mSettings;

		// For a flag row, write the negated value, notify the subclass, then redraw the rows so
		// the checkbox image updates.
		if (item.mItemNames == null) {
			boolean flag = settings.getBoolean(item.mKey, item.mDefaultBool);
			settings.putBoolean(item.mKey, !flag);
			changedBooleanKey(item.mKey, !flag);
			mListView.invalidateViews();
		} else if (item.mItemNames.length != 0) {
			// Convert the stored value to its position in mItemValues for the checked row; e.g.
			// values {10, 20, 2} with 20 stored checks row 1.
			int number = settings.getInt(item.mKey, item.mDefaultValue);
			for (int i = 0; i < item.mItemValues.length; i++)
				if (number == item.mItemValues[i]) {
					number = i;
					break;
				}

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(item.mName);
			// Selections go to ChoiceItemListener, which stores the value and closes the dialog.
			builder.setSingleChoiceItems(item.mItemNames, number, new ChoiceItemListener(item));
			builder.setCancelable(true);
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(true);
		} else {
			onCustomItemClick(item.mKey);
		}
	}

	/**
	 * Called with the key of a clicked custom row; does nothing unless overridden.
	 */
	protected void onCustomItemClick(String key) {
	}

	protected void addFlagItem(String key, int name_id, int second_name_id, boolean default_bool) {
		mItems.add(new SettingsListItem(mActivity, key, name_id, second_name_id, default_bool));
	}

	protected void addFlagItem(String key, int name_id, boolean default_bool) {
		mItems.add(new SettingsListItem(mActivity, key, name_id, 0, default_bool));
	}

	protected void addFlagItem(String key, String name, boolean default_bool) {
		mItems.add(new SettingsListItem(mActivity, key, name, null, default_bool));
	}

	protected void addPopupItem(String key, int name_id, int second_name_id, int[] item_name_ids, int[] item_values,
			int default_value) {
		mItems.add(new SettingsListItem(mActivity, key, name_id, second_name_id, item_name_ids, item_values,
				default_value));
	}

	protected void addPopupItem(String key, int name_id, int second_name_id, int item_name_ids[], int default_value) {
		mItems.add(new SettingsListItem(mActivity, key, name_id, second_name_id, item_name_ids, default_value));
	}

	protected void addCustomItem(String key, int name_id, int second_name_id) {
		// The empty array marks the row as custom, so its clicks go to onCustomItemClick.
		mItems.add(new SettingsListItem(mActivity, key, name_id, second_name_id, new int[0], 0));
	}

	protected void addCustomItem(String key, int name_id) {
		mItems.add(new SettingsListItem(mActivity, key, name_id, 0, new int[0], 0));
	}

	/**
	 * Updates the first row with that key; nothing is redrawn here, so the text appears when the
	 * rows are next bound.
	 */
	public void setSecondText(String key, String text) {
		for (SettingsListItem item : mItems)
			if (item.mKey.equals(key)) {
				item.mSecondText = text;
				break;
			}
	}

	/**
	 * Bound to one popup row; maps the chosen dialog position to that row's stored value.
	 */
	private class ChoiceItemListener implements DialogInterface.OnClickListener {
		private final SettingsListItem mItem;

		public ChoiceItemListener(SettingsListItem item) {
			mItem = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positions outside the array are ignored and leave the dialog open.
			if (which >= 0 && which < mItem.mItemValues.length) {
				mActivity.mSettings.putInt(mItem.mKey, mItem.mItemValues[which]);
				changedIntKey(mItem.mKey, mItem.mItemValues[which]);
				dialog.dismiss();
			}
		}
	}

	public void applyTheme() {
		super.applyTheme();

		// Colors follow the current Theme; the selector is replaced only on Honeycomb and later.
		mListView.setCacheColorHint(Theme.NORMAL_COLOR.getColor());
		mListView.invalidateViews();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mListView.setSelector(new ColorDrawable(Theme.HIGHLIGHT_COLOR.getColor()));
	}

	public MenuPopupItem[] getMenu() {
		return OptionsMainPage.getOptionsPageMenu(mActivity);
	}

	/**
	 * Hook called after a popup row stores a new int; empty by default.
	 */
	public void changedIntKey(String key, int value) {
	}

	/**
	 * Hook called after a flag row is toggled, with the new value; empty by default.
	 */
	public void changedBooleanKey(String key, boolean value) {
	}

}
