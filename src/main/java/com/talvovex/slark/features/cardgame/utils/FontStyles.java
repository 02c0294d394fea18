/*
 * Creates and owns the FreeType fonts and matching white label styles. Font i is built from entry
 * i of the parallel arrays below (path, resolver, size, border width, border colour), so those
 * arrays must all have the same length as fontPaths. init fills the generator, font and style
 * arrays. getLblStyle hands out styles by that same index. dispose releases the fonts and
 * generators and clears the arrays, after which init must run again before styles are requested.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talvovex.slark.common.Game;

public class FontStyles {
	
    private static String[] fontPaths = {
    	"font/iCiel-Soupof-Justice.ttf",
        "font/LiberationSerif-Regular-height-extended.ttf",
        "font/iCiel-Soupof-Justice.ttf",
    	};
    
    /**
     * Evaluated when the class is loaded, so Game.resources must exist before
     * FontStyles is first touched.
     */
    private static FileHandleResolver[] fontResolvers = {
    	Game.resources.getResolver(),
        Game.resources.getResolver(),
        Game.resources.getResolver(),
    	};
    
    private static FreeTypeFontGenerator[] generators;
    private static BitmapFont[] fonts;
    private static Label.LabelStyle[] labelStyles;
    
    private static int[] fontSizes = {
    	72,
    	72,
    	72,
    };
    
    /**
     * Per-index outline width: index 0 gets a thick black border, index 1 a thin white one, and
     * index 2 none.
     */
    private static final float[] borderWidths = {
    	8,    1, 0,
    };
    
    private static final Color[] borderColors = {
    	Color.BLACK, Color.WHITE, Color.WHITE,
    };
    
    public static final float UI_SCALE = 0.3f;
    public static final float UI_TITLE_SCALE = 0.5f;
    
    /**
     * The null checks let this run safely before init or twice in a row. Fonts are disposed before
     * the generators that produced them.
     */
    public static void dispose() {
    	if (fonts != null) {
	    	for (BitmapFont font : fonts) {
	    		if (font != null) {
	        		font.dispose();
	    		}
	    	}
	    	
	    	fonts = null;
    	}
    	
    	if (generators != null) {
    		for (FreeTypeFontGenerator g : generators) {
    			if (g != null) {
	    			g.dispose();
    			}
        	}
			
			generators = null;
    	}
    	
    	labelStyles = null;
    }
    
    /**
     * Index 0 to fontPaths.length - 1. This only works between init and dispose.
     */
    public static Label.LabelStyle getLblStyle(int index) {
    	return labelStyles[index];
    }
        
    public static void init() {
        generators = new FreeTypeFontGenerator[fontPaths.length];
        fonts = new BitmapFont[fontPaths.length];
        labelStyles = new Label.LabelStyle[fontPaths.length];
        
        for (int i = 0; i < fontPaths.length; i++) {
            generators[i] = new FreeTypeFontGenerator(fontResolvers[i].resolve(fontPaths[i]));
            
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Incremental fonts render glyphs on demand from their generator, which is why the
            // generators are kept in a field and only disposed in dispose().
            parameter.incremental = true;
            parameter.size = fontSizes[i];
            parameter.borderWidth = borderWidths[i];
            parameter.borderColor = borderColors[i];
            parameter.borderStraight = false;
            // A MipMap min filter needs mipmaps to exist, hence genMipMaps is set to true below.
            parameter.minFilter = Texture.TextureFilter.MipMap;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.genMipMaps = true;
            
            FreeTypeFontGenerator.FreeTypeBitmapFontData data = new FreeTypeFontGenerator.FreeTypeBitmapFontData();
            fonts[i] = generators[i].generateFont(parameter, data);
            labelStyles[i] = new Label.LabelStyle(fonts[i], Color.WHITE);
        }
    }
    
    private static final boolean debugFlag = false; 
}
