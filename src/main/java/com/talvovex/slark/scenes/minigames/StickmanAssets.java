/*
 * Loads stickman animation frames from asset folders laid out as skin, variant and action under
 * the runner base path. Callers set skin and variant, or call useDefaults, and each load method
 * then stores the action, builds the folder path and turns every PNG in it into its own texture
 * and region. buildActionPath also records the path in the static currentPath, which
 * loadAtlasByName later reads, so that field is shared by all instances and holds the last path
 * built.
 */
package com.talvovex.slark.scenes.minigames;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class StickmanAssets {
	//char
	public String skin, variant;
	public String action;//action
	public static String currentPath;
	//sound
	public final static String BASE_PATH = "minigames_runner/";
	public final static String SOUND_PATH = BASE_PATH + "sound/";
	
	
	
	public StickmanAssets() {
	}
	
	/**
	 * Each frame is redrawn into a 300 by 300 pixmap before upload, so every frame comes out that
	 * size whatever its source size. Returns null, not an empty array, when the path is not a
	 * directory.
	 */
	public TextureRegion[] loadRegions(String action){
		TextureRegion[] regions = null;
		setAction(action);
		String path = buildActionPath();
		FileHandle folder = Gdx.files.internal(path);
		if(folder.isDirectory()){
			// Frame order follows the order in which list returns the files.
			FileHandle[] files = folder.list(".png");
			regions = new TextureRegion[files.length];
			for (int i = 0; i < files.length; i++) {
				Pixmap pm = new Pixmap(files[i]);
				Pixmap scaledPm = new Pixmap(300, 300, pm.getFormat());
				scaledPm.drawPixmap(pm, 
						0, 0, pm.getWidth(), pm.getHeight(),
						0, 0, scaledPm.getWidth(), scaledPm.getHeight()
						);
				// The texture holds its own copy of the pixels, so both pixmaps can be disposed
				// straight after.
				Texture txt = new Texture(scaledPm);
				regions[i] = new TextureRegion(txt);
				pm.dispose();
				scaledPm.dispose();
			}
		}else{System.out.println("WRONG PATH " + buildActionPath());}
		return regions;
	}
	/**
	 * Same as loadRegions, but with a target size chosen by the caller.
	 */
	public TextureRegion[] loadRegionsResized(String action, int width, int height){
		TextureRegion[] regions = null;
		setAction(action);
		String path = buildActionPath();
		FileHandle folder = Gdx.files.internal(path);
		if(folder.isDirectory()){
			FileHandle[] files = folder.list(".png");
			regions = new TextureRegion[files.length];
			for (int i = 0; i < files.length; i++) {
				Pixmap pm = new Pixmap(files[i]);
				Pixmap scaledPm = new Pixmap(width, height, pm.getFormat());
				scaledPm.drawPixmap(pm, 
						0, 0, pm.getWidth(), pm.getHeight(),
						0, 0, scaledPm.getWidth(), scaledPm.getHeight()
						);
				Texture txt = new Texture(scaledPm);
				regions[i] = new TextureRegion(txt);
				pm.dispose();
				scaledPm.dispose();
			}
		}else{System.out.println("WRONG PATH " + buildActionPath());}
		return regions;
	}

	/**
	 * The special path loads each file at its original size with no pixmap step; the other path
	 * hands off to loadRegions and its 300 by 300 resize.
	 */
	public TextureRegion[] loadRegionsOption(String action, boolean special){
		if(!special){
			return loadRegions(action);
		}
		TextureRegion[] regions = null;
		setAction(action);
		String path = buildActionPath();
		FileHandle folder = Gdx.files.internal(path);
		if(folder.isDirectory()){
			FileHandle[] files = folder.list(".png");
			regions = new TextureRegion[files.length];
			for (int i = 0; i < files.length; i++) {
				regions[i] = new TextureRegion(new Texture(files[i]));
			}
		}else{System.out.println("WRONG PATH " + buildActionPath());}
		return regions;
	}
	public TextureRegion[] toRegions(TextureAtlas atlas){
		// An empty filter keeps every region, since any string contains the empty string.
		Array<AtlasRegion> regions = filterRegions("", atlas.getRegions());
		TextureRegion[] res = new TextureRegion[regions.size];
		for (int i = 0; i < regions.size; i++) {
			res[i] = new TextureRegion(regions.get(i));
		}
		return res;
	}
	
	public String buildActionPath(){
		// The path is built and stored in currentPath before the null check, so a null part still
		// leaves a path containing "null" in currentPath while the method returns an empty string.
		String res = "minigames_runner/stickman/" + skin + "/" + variant + "/" + action;
		currentPath = res;
		if(skin == null || variant == null || action == null){
			System.out.println("Path cannot be null");
			return "";
		}
		return res;
	}
	public String buildFolderPath(){
		String res = "minigames_runner/stickman/" + skin + "/" + variant + "/";
		currentPath = res;
		return res;
	}
	
	public TextureAtlas loadAtlas(String name){
		return new TextureAtlas(Gdx.files.internal(name));
	}
	public TextureAtlas loadAtlasByName(String name){
		// Resolves relative to currentPath, so buildActionPath or buildFolderPath must run first;
		// buildFolderPath ends in a slash, buildActionPath does not.
		return new TextureAtlas(Gdx.files.internal(currentPath + name + ".atlas"));
	}
	public void setAction(String action){
		this.action = action;
	}
	/**
	 * Leaves action unset, since each load call supplies it.
	 */
	public void useDefaults() {
		setSkin("black");
		setVariant("1");
	}
	public void setSkin(String skin) {
		this.skin = skin;
	}
	public void setVariant(String variant) {
		this.variant = variant;
	}
	public Array<AtlasRegion> filterRegions(String nameContainseFilter, Array<AtlasRegion> regions){
		Array<AtlasRegion> res = new Array<AtlasRegion>();
		int N = regions.size;
		for (int i = 0; i < N; i++) {
			AtlasRegion reg = regions.get(i);
			if(reg.name.contains(nameContainseFilter)){
				// Each match is copied, so the result shares no region objects with the atlas
				// list.
				res.add(new AtlasRegion(reg));
			}
		}
		return res;
	}
}
