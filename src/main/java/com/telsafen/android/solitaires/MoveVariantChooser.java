/*
 * Lets the player pick one of several ways to move cards from one pile to another: each variant is
 * drawn as a small picture of its card stack, shown in a grid inside a cancelable dialog, and a
 * tap dismisses the dialog and carries out that variant on the game. show creates the chooser,
 * sets it as both the grid's adapter and its click listener, and passes the dialog back through
 * setDialog before showing it; a click that arrives before setDialog does nothing.
 */
package com.telsafen.android.solitaires;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.telsafen.android.fav_solitaires.R;

import java.util.ArrayList;
import java.util.Vector;

class MoveVariantChooser
	implements ListAdapter, AdapterView.OnItemClickListener
{
	private final PlayActivity activity;
	private final Vector<MoveVariant> Variants;
	private Bitmap []samples;
	private final Pile fromPile, toPile;
	private ArrayList<DataSetObserver> DataSetObserverList = new ArrayList<DataSetObserver>();
	private Dialog dialog = null;
	
	private MoveVariantChooser(
			PlayActivity activity,
			final Pile from_pile, 
			final Pile to_pile, 
			final Vector<MoveVariant> variants) 
	{
		com.telsafen.android.cards.CardData data = from_pile.getGame().getCardData();
		this.activity = activity;
		Variants = variants;
		fromPile = from_pile;
		toPile = to_pile;

		int max_count = 0;
		for(MoveVariant variant : variants) {
			if(variant.getCount() > max_count) max_count = variant.getCount();
		}
		
		// Each extra card adds a quarter of the card height, capped at two heights when there are
		// more than five variants and at three otherwise; e.g. with height 100 and at most 9 cards
		// this gives 300, cut to 200 with six variants.
		int height = data.getHeight() + (max_count - 1) * data.getHeight() / 4;
		
		if(variants.size() > 5) {
			if(height > 2* data.getHeight()) height = 2 * data.getHeight();
		} else if(height > 3 * data.getHeight()) height = 3 * data.getHeight();
		
		samples = new Bitmap[variants.size()];
		int n = 0;
		
		for(MoveVariant variant : variants) {
			try {
				// After an OutOfMemoryError it runs gc once and retries; a second failure is not
				// caught.
				samples[n] = Bitmap.createBitmap(data.getWidth(), height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				samples[n] = Bitmap.createBitmap(data.getWidth(), height, Bitmap.Config.ARGB_8888);
			}
			Canvas g = new Canvas(samples[n]);
			g.drawARGB(0, 0, 0, 0);
			
			int y_pos = 0;
			// getNumber is the index of the first card of the variant in from_pile, and getCount
			// cards from there are drawn top to bottom.
			Card card = from_pile.get(variant.getNumber());
			
			if(variant.getCount() > 1) {
				drawCard(g, card, y_pos, 1);
				y_pos += data.getHeight() / 4;
				card = from_pile.get(variant.getNumber() + 1);
				
				if(variant.getCount() > 2) {
					// Squeezes the middle cards so the last one still fits; e.g. height 100,
					// picture 200, count 6 gives min(25, 75/4) = 18, and the last card lands at 25
					// + 4*18 = 97.
					int step = Math.min(data.getHeight() / 4, (height - data.getHeight() - data.getHeight() / 4) / (variant.getCount() - 2));
					for(int i = 2; i < variant.getCount(); i++) {
						drawCard(g, card, y_pos, 1);
						y_pos += step;
						card = from_pile.get(variant.getNumber() + i);
					}
				}
			}
			
			drawCard(g, card, y_pos, 0);
			n++;
		}
	}
	
	/**
	 * Draws the card at x 0 and the given y, then restores its position and next offset so its
	 * place on the table is unchanged.
	 */
	private void drawCard(Canvas g, Card card, int y_pos, int next_off) {
		int old_x = card.getXPos();
		int old_y = card.getYPos();
		int old_next = card.getNextOffset();
		
		card.setXPos(0);
		card.setYPos(y_pos);
		card.setNextOffset(next_off);
		card.draw(g, null);
		
		card.setXPos(old_x);
		card.setYPos(old_y);
		card.setNextOffset(old_next);
	}
		
	void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	static void show(
			PlayActivity activity, 
			final Pile from_pile, 
			final Pile to_pile, 
			final Vector<MoveVariant> variants) {
		MoveVariantChooser chooser = new MoveVariantChooser(activity, from_pile, to_pile, variants);
		
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.move_variants_title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.move_variant_view);
						
		GridView view = dialog.findViewById(R.id.CardBackGrid);
		view.setAdapter(chooser);
		view.setOnItemClickListener(chooser);
		
		chooser.setDialog(dialog);		
		dialog.show();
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
	public void registerDataSetObserver(DataSetObserver observer) {
		DataSetObserverList.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Removes the first matching observer; one that was never registered is ignored.
		int index = DataSetObserverList.indexOf(observer);
		if ((index >= 0) && (index < DataSetObserverList.size()))
			DataSetObserverList.remove(index);
	}

	@Override
	public int getCount() {
		// One item per variant, so a position indexes both samples and Variants.
		return samples.length;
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
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		// Reuses convertView when given; otherwise it creates a new ImageView.
		if (convertView == null) 
			view = new ImageView(activity);
		else 
			view = (ImageView)convertView;
		view.setImageBitmap(samples[position]);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The dialog is dismissed first; the cast then requires the running game to be a
		// GamePlayType0.
		if(dialog != null) {
			dialog.dismiss();
			((GamePlayType0)activity.mView.getGame()).doVariantAction(
					fromPile, 
					toPile, 
					Variants.get(position));
		}
	}
}
