/*
 * Lists the card sets bundled as resources. Each constant holds resource ids for its name, its
 * face pictures and its joker; the suit marks, picture strips and their numbers are the same for
 * every constant. The order of the constants matters: CardDataImages.createResources reads "*n" as
 * values()[n], so "*0" is Classic and "*1" is Russian. Moving or inserting a constant changes
 * which set a stored choice names.
 */
package com.telsafen.android.cards;

import com.telsafen.android.fav_solitaires.R;

/**
 * The bundled card sets: the jack, queen and king pictures of each suit, the suit marks at 20 and
 * 40 px, the joker, and the picture strips of 320-px screens with an (x, width) pair per value.
 */
public enum BuiltinCards {
	/**
	 * The rows are jack, queen and king. The columns follow the suit order spades, clubs,
	 * diamonds, hearts, as in mSuit20Ids and mSuit40Ids.
	 */
	Classic(R.string.cards_classic,
			new int[][] {
				{R.drawable.classic_jack_spades, R.drawable.classic_jack_clubs, R.drawable.classic_jack_diamonds, R.drawable.classic_jack_hearts},
				{R.drawable.classic_queen_spades, R.drawable.classic_queen_clubs, R.drawable.classic_queen_diamonds, R.drawable.classic_queen_hearts},
				{R.drawable.classic_king_spades, R.drawable.classic_king_clubs, R.drawable.classic_king_diamonds, R.drawable.classic_king_hearts}},
			R.drawable.classic_joker),
	Russian(R.string.cards_russian,
			new int[][] {
				{R.drawable.russian_jack_spades, R.drawable.russian_jack_clubs, R.drawable.russian_jack_diamonds, R.drawable.russian_jack_hearts},
				{R.drawable.russian_queen_spades, R.drawable.russian_queen_clubs, R.drawable.russian_queen_diamonds, R.drawable.russian_queen_hearts},
				{R.drawable.russian_king_spades, R.drawable.russian_king_clubs, R.drawable.russian_king_diamonds, R.drawable.russian_king_hearts}},
			R.drawable.russian_joker);

	public final int mNameId;
	final int[][] mPictureIds;
	/**
	 * These initializers run for each constant, so each constant holds its own copy of arrays with
	 * the same ids.
	 */
	final int[] mSuit20Ids = {R.drawable.suit20_spades, R.drawable.suit20_clubs, R.drawable.suit20_diamonds, R.drawable.suit20_hearts};
	final int[] mSuit40Ids = {R.drawable.suit40_spades, R.drawable.suit40_clubs, R.drawable.suit40_diamonds, R.drawable.suit40_hearts};
	final int mJokerId;
	final int[] mHvgaPictureIds = {R.drawable.rus_pictures_hvga_small, R.drawable.rus_pictures_hvga_normal};
	final int[][] mHvgaData = {
		{199,11, 0,7, 35,7, 0,21, 14,21, 35,21, 49,21, 63,21, 84,15, 94,15, 109,30, 169,30, 139,30},
		{257,13, 0,9, 45,9, 0,27, 18,27, 45,27, 63,27, 81,27, 108,21, 122,21, 143,38, 181,38, 219,38}};

	/**
	 * The constructor takes only what differs between sets. The shared arrays come from the field
	 * initializers, which run before its body.
	 */
	BuiltinCards(int name_id, int[][] picture_ids, int joker_id) {
		mNameId = name_id;
		mPictureIds = picture_ids;
		mJokerId = joker_id;
	}
}
