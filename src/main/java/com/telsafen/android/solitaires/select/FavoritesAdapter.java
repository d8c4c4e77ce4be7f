/*
 * Shows each entry of Favorites as one text row holding its Name, and gives the entry's Id as the
 * row id, so a tapped row leads straight to its game.
 */
package com.telsafen.android.solitaires.select;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The favorites as rows with the game names; a row's id is its game's id.
 */
class FavoritesAdapter extends BaseAdapter
{
	private final Activity mActivity;
	private final Favorites mFavorites;

	FavoritesAdapter(Activity activity, Favorites favorites)
	{
		mActivity = activity;
		mFavorites = favorites;
	}

	@Override
	public int getCount()
	{ return mFavorites.size(); }

	@Override
	public Object getItem(int position)
	{ return mFavorites.get(position); }

	@Override
	public long getItemId(int position)
	{ return mFavorites.get(position).Id; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView when the list passes one; the cast holds because the root of
		// simple_list_item_1 is a TextView.
		TextView view = (TextView)(convertView != null ? convertView
				: LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(mFavorites.get(position).Name);
		return view;
	}
}
