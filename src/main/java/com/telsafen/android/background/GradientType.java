package com.telsafen.android.background;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * How the two background colours blend. The Id is stored, so the ids stay as they are.
 */
public enum GradientType {
	/** color1 at the top, color2 at the bottom */
	VERTICAL(0),
	HORIZONTAL(1),
	DIAGONAL_DOWN(2),
	DIAGONAL_UP(3),
	/** color1 in the middle, color2 at the corners */
	RADIAL(4);

	public final int Id;

	GradientType(int id) {
		Id = id;
	}

	public Shader getShader(int width, int height, int color1, int color2) {
		switch (this) {
			case HORIZONTAL:
				return new LinearGradient(0, 0, width, 0, color1, color2, Shader.TileMode.CLAMP);
			case DIAGONAL_DOWN:
				return new LinearGradient(0, 0, width, height, color1, color2, Shader.TileMode.CLAMP);
			case DIAGONAL_UP:
				return new LinearGradient(0, height, width, 0, color1, color2, Shader.TileMode.CLAMP);
			case RADIAL:
				return new RadialGradient(width / 2f, height / 2f, Math.max(1f, (float) Math.hypot(width, height) / 2),
						color1, color2, Shader.TileMode.CLAMP);
			default:
				return new LinearGradient(0, 0, 0, height, color1, color2, Shader.TileMode.CLAMP);
		}
	}
}
