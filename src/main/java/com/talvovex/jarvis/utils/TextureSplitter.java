/*
 * Cuts a texture or region into a grid of equal tiles and returns them as a flat array in
 * row-major order. Every entry point ends in splitRegionWithCount, which can stop after a given
 * number of tiles.
 */
package com.talvovex.jarvis.utils;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureSplitter {

  private TextureSplitter() { }

  public static TextureRegion[] split(Texture texture, int rowCount, int columnCount) {
    TextureRegion region = new TextureRegion(texture);
    return splitRegion(region, rowCount, columnCount);
  }

  public static TextureRegion[] splitWithCount(Texture texture, int rowCount, int columnCount, int count) {
    TextureRegion region = new TextureRegion(texture);
    return splitRegionWithCount(region, rowCount, columnCount, count);
  }

  public static TextureRegion[] splitRegion(TextureRegion region, int rowCount, int columnCount) {
    return splitRegionWithCount(region, rowCount, columnCount, rowCount * columnCount);
  }

  public static TextureRegion[] splitRegionWithCount(TextureRegion region, int rowCount, int columnCount, int count) {
    // Integer division drops remainders, e.g. a 100×64 region with 3 columns and 2 rows gives
    // 33×32 tiles.
    int tileWidth = region.getRegionWidth() / columnCount;
    int tileHeight = region.getRegionHeight() / rowCount;
    TextureRegion[][] tilesXY = region.split(tileWidth, tileHeight);

    int nRow = tilesXY.length;
    int nCol = tilesXY[0].length;

    // Sized by count, so if count exceeds the grid's tiles the trailing entries stay null.
    TextureRegion[] tiles1D = new TextureRegion[count];
    int tiles1DIdx = 0;

    for (int i = 0; i < nRow; i++) {
      for (int j = 0; j < nCol; j++) {
        tiles1D[tiles1DIdx++] = tilesXY[i][j];
        // Stops once count tiles are taken, e.g. a count of 5 on a 2×3 grid returns the first row
        // and two tiles of the second.
        if (tiles1DIdx == count) {
          return tiles1D;
        }
      }
    }
    return tiles1D;
  }

}
