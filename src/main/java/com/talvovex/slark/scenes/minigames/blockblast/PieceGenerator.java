package com.talvovex.slark.scenes.minigames.blockblast;

import com.badlogic.gdx.math.MathUtils;

/**
 * The block shapes of the tray. A shape is a list of {row, column} cells, where row is the board's
 * x and column its y; BlockBlastScene rotates it afterwards. The profile saves a piece by its
 * PieceType ordinal, so the order stays fixed (the tutorial uses LINE4, ordinal 3).
 */
public class PieceGenerator {

	public enum PieceType {
		DOT, LINE2, LINE3, LINE4, LINE5, SQUARE, CORNER, L, J, T, S, Z, BIG_SQUARE
	}

	private static final int[][][] SHAPES = {
			{ { 0, 0 } },
			{ { 0, 0 }, { 0, 1 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 } },
			{ { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 } },
			{ { 0, 0 }, { 0, 1 }, { 1, 0 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 0 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 2 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 1 } },
			{ { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 2 } },
			{ { 0, 1 }, { 0, 2 }, { 1, 0 }, { 1, 1 } },
			{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 0 }, { 1, 1 }, { 1, 2 }, { 2, 0 }, { 2, 1 }, { 2, 2 } },
	};

	/** A new copy of the shape's cells, which the caller may change. */
	public int[][] getShape(PieceType type) {
		int[][] shape = SHAPES[type.ordinal()];
		int[][] copy = new int[shape.length][];
		for (int i = 0; i < shape.length; i++) {
			copy[i] = shape[i].clone();
		}
		return copy;
	}

	/** Every type is equally likely. */
	public PieceType next() {
		return PieceType.values()[MathUtils.random(PieceType.values().length - 1)];
	}
}
