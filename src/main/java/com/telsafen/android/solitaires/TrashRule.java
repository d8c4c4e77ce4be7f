package com.telsafen.android.solitaires;

import java.util.Vector;

/**
 * Which cards may go to the trash together: up to maxCards open cards from different places whose
 * ranks add up to the sum, e.g. pairs making 13 and a king alone.
 */
public class TrashRule {
	private final int sum;
	private final int maxCards;

	TrashRule(Rules rules) {
		sum = rules.get("TrashSum", 0);
		maxCards = rules.get("TrashMax", 2);
	}

	public int getMaxTrashCards() { return maxCards; }

	public boolean checkTrashPiles(Vector<PileCard> piles) {
		if (sum == 0 || piles.isEmpty() || piles.size() > maxCards)
			return false;
		int total = 0;
		for (int i = 0; i < piles.size(); i++) {
			PileCard pileCard = piles.get(i);
			Card card = pileCard.getCard();
			if (card == null || !card.isOpened())
				return false;
			for (int j = 0; j < i; j++)
				if (piles.get(j).getPile() == pileCard.getPile() && piles.get(j).getNumber() == pileCard.getNumber())
					return false;
			total += card.getRank();
		}
		return total == sum;
	}
}
