package com.telsafen.android.solitaires;

/**
 * One way to move cards from a pile: count cards from index number, directly (ONE), through
 * helper piles (COMPLEX) or top card after top card (SEQUENTIALLY).
 */
public class MoveVariant {
	public enum Type { ONE, COMPLEX, SEQUENTIALLY }

	private final Type type;
	private final int number;
	private final int count;

	public MoveVariant(Type type, int number, int count) {
		this.type = type;
		this.number = number;
		this.count = count;
	}

	public Type getType() { return type; }
	public int getNumber() { return number; }
	public int getCount() { return count; }
}
