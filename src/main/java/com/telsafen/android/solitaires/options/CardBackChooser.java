/*
 * The class is both the grid's adapter and its click handler. The constructor fetches the back
 * image ids once. show builds a four-column grid over them inside a dialog, and getView decodes
 * each back at the normal card width. A click dismisses that dialog and reports the tapped
 * position.
 */
package com.telsafen.android.solitaires.options;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.solitaires.CardData;
import com.telsafen.android.solitaires.Utils;

/**
 * The card backs of the normal card size for this screen in a grid; a tap closes the grid and
 * hands the back's number to the listener.
 */
public class CardBackChooser extends BaseAdapter implements AdapterView.OnItemClickListener
{
	public interface ChangeListener
	{
		void onCardBackChanged(int number);
	}

	private final Context mContext;
	private final ChangeListener mListener;
	/**
	 * The back's number reported to the listener is its position in this array.
	 */
	private final int[] mBackIds;
	private AlertDialog mDialog;

	public CardBackChooser(Context context, ChangeListener listener)
	{
		mContext = context;
		mListener = listener;
		mBackIds = CardData.getNormalBackIds(context);
	}

	public void show()
	{
		GridView grid = new GridView(mContext);
		grid.setNumColumns(4);
		grid.setAdapter(this);
		grid.setOnItemClickListener(this);
		mDialog = new AlertDialog.Builder(mContext).setTitle(R.string.card_back).setView(grid).show();
	}

	@Override
	public int getCount()
	{ return mBackIds.length; }

	@Override
	public Object getItem(int position)
	{ return mBackIds[position]; }

	@Override
	public long getItemId(int position)
	{ return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled cell when the grid offers one, so scrolling builds few new views.
		ImageView view = convertView != null ? (ImageView)convertView : new ImageView(mContext);
		int width = CardData.getNormalWidth(mContext);
		// Cells keep a 5:7 card shape with integer division, e.g. width 70 gives height 98.
		view.setLayoutParams(new GridView.LayoutParams(width, width * 7 / 5));
		// The image is decoded again on every call, without density scaling. A failed decode
		// yields null, which leaves the cell empty.
		view.setImageBitmap(Utils.loadBitmap(mContext.getResources(), mBackIds[position]));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// mDialog exists here because clicks come only from the grid that show put in it.
		mDialog.dismiss();
		mListener.onCardBackChanged(position);
	}
}
