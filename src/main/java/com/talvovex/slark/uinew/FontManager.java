/*
 * Keeps one set of FreeType-generated bitmap fonts for the current language. setLanguage picks a
 * font file and four sizes, opens one generator per file and clears the font cache. Each getter
 * builds its style's font on first use from the shared tables and caches it. disposeFonts frees
 * fonts and generators, so setLanguage must run again before any getter.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.talvovex.slark.common.Game;

public class FontManager {

	/**
	 * Indexes into fonts, fontSizes and the four per-style tables below.
	 */
	private static final int INDEX_PLAIN = 0;
	private static final int INDEX_OUTLINE = 1;
	private static final int INDEX_BORDERED = 2;
	private static final int INDEX_SHADOW = 3;

	private static FreeTypeFontGenerator[] generators;
	private static BitmapFont[] fonts;

	private static String[] fontPaths;
	private static int[] fontSizes;

	/**
	 * Every style maps to generator 0, the only one setLanguage creates.
	 */
	private static final int[] fontIndexToGeneratorIndex = { 0, 0, 0, 0 };
	/**
	 * Plain draws no border; bordered and shadow get 2 and 3 pixel borders.
	 */
	private static final float[] fontBorderWidths = { 0, 0.1f, 2, 3 };
	private static final Color[] fontBoderColors = { Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
	private static final boolean[] fontBorderStraight = { true, true, false, false };

	public static FreeTypeFontGenerator createGenerator() {
		// A new generator on each call that is not stored here, so disposeFonts does not free it.
		return new FreeTypeFontGenerator(Game.resources.getResolver().resolve(fontPaths[0]));
	}

	public static void disposeFonts() {
		// Entries and arrays are nulled after disposal, so a second call does nothing.
		if (fonts != null) {
			int count = fonts.length;
			for (int i = 0; i < count; ++i) {
				if (fonts[i] != null) {
					fonts[i].dispose();
					fonts[i] = null;
				}
			}
			fonts = null;
		}

		if (generators != null) {
			int count = generators.length;
			for (int i = 0; i < count; ++i) {
				if (generators[i] != null) {
					generators[i].dispose();
					generators[i] = null;
				}
			}
			generators = null;
		}
	}

	private static BitmapFont loadFont(int fontIndex) {
		BitmapFont font = fonts[fontIndex];
		if (font == null) {
			FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// Incremental fonts generate glyphs when first drawn, so the generator must stay open
			// while the font is in use, which is why disposeFonts frees both together.
			parameter.incremental = true;
			parameter.size = fontSizes[fontIndex];
			parameter.borderWidth = fontBorderWidths[fontIndex];
			parameter.borderColor = fontBoderColors[fontIndex];
			parameter.borderStraight = fontBorderStraight[fontIndex];
			parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
			FreeTypeFontGenerator.FreeTypeBitmapFontData data = new FreeTypeFontGenerator.FreeTypeBitmapFontData();
			int generatorIndex = fontIndexToGeneratorIndex[fontIndex];
			font = generators[generatorIndex].generateFont(parameter, data);
			fonts[fontIndex] = font;
		}
		return font;
	}

	public static BitmapFont getOutlineFont() {
		return loadFont(INDEX_OUTLINE);
	}

	public static BitmapFont getShadowFont() {
		return loadFont(INDEX_SHADOW);
	}

	public static BitmapFont getPlainFont() {
		return loadFont(INDEX_PLAIN);
	}

	public static BitmapFont getBorderedFont() {
		return loadFont(INDEX_BORDERED);
	}

	public static void setLanguage(String language) {
		// Compared ignoring case; any code other than these four falls back to the last font.
		// Example: "ZH" gives sizes 17, 19, 17, 19.
		if (language.equalsIgnoreCase("th")) {
			// Thai
			fontPaths = new String[] { "font/Kinnari-fixed-line-spacing.ttf" };
			// Sizes follow the style indexes (plain, outline, bordered, shadow); outline and
			// shadow are two pixels larger.
			fontSizes = new int[] { 21, 23, 21, 23 };
		} else if (language.equalsIgnoreCase("zh")) {
			// Chinese
			fontPaths = new String[] { "font/benmo-chenhei.ttf" };
			fontSizes = new int[] { 17, 19, 17, 19};
		} else if (language.equalsIgnoreCase("ko")) {
			// Korean
			fontPaths = new String[] { "font/GodoB.ttf" };
			fontSizes = new int[] { 19, 21, 19, 21 };
		} else if (language.equalsIgnoreCase("ja")) {
			// Japanese
			fontPaths = new String[] { "font/JKG-L_3.ttf" };
			fontSizes = new int[] { 19, 21, 19, 21 };
		} else {
			fontPaths = new String[] { "font/LiberationSerif-Regular-height-extended.ttf" };
			fontSizes = new int[] { 22, 24, 22, 24 };
		}

		// Create new fonts
		generators = new FreeTypeFontGenerator[fontPaths.length];
		// A new array drops every font cached for the previous language; its length of four gives
		// each style a slot.
		fonts = new BitmapFont[fontSizes.length];
		for (int i = 0, count = generators.length; i < count; ++i) {
			generators[i] = new FreeTypeFontGenerator(Game.resources.getResolver().resolve(fontPaths[i]));
		}
	}
}
