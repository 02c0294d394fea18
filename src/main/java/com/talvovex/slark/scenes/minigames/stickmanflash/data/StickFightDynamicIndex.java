/*
 * Builds the stick fight's data objects in the constructor. For each of the four paths in the
 * index text, it resolves the path, parses the file with the given Json into its text class and
 * wraps the result in its data class. The four loads run one after another in field order.
 * skeleton turns a "path::scale" string into a skeleton resource pointer with loader parameters.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.data;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.esotericsoftware.spine.SkeletonData;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;

import spineloaders.SkeletonLoader;

/**
 * The stick fight's dynamic data: heroes, in-game skeletons, stages and the weekly ranking
 * rewards, each read from the file its index text names.
 */
public class StickFightDynamicIndex {

	public final StickFightHeroSpine stickFightHeroSpine;
	public final StickFightSpine stickFightSpine;
	public final StickFightGameData stickFightGameData;
	public final StickFightWeeklyReward stickFightWeeklyReward;

	public StickFightDynamicIndex(StickFightDynamicIndexTxt text, Json json, FileHandleResolver resolver) {
		stickFightHeroSpine = new StickFightHeroSpine(json.fromJson(StickFightDynamicIndexTxt.HeroSpineText.class,
				resolver.resolve(text.hero_spine)));
		stickFightSpine = new StickFightSpine(json.fromJson(StickFightDynamicIndexTxt.SpineText.class,
				resolver.resolve(text.spine)));
		stickFightGameData = new StickFightGameData(json.fromJson(StickFightDynamicIndexTxt.GameDataText.class,
				resolver.resolve(text.game_data)));
		stickFightWeeklyReward = new StickFightWeeklyReward(json.fromJson(
				StickFightDynamicIndexTxt.WeeklyRewardText.class, resolver.resolve(text.weekly_reward)));
	}

	/** A "path::scale" skeleton text as a pointer; the scale defaults to 1. */
	static ResourcePointer skeleton(String text) {
		// For example, "fighters/hero.json::0.5" gives the path fighters/hero.json and a scale of
		// 0.5. Text with no "::" is a single part, so the parameter's scale is left unchanged.
		String[] parts = text.split("::");
		SkeletonLoader.SkeletonLoaderParameters params = new SkeletonLoader.SkeletonLoaderParameters();
		if (parts.length > 1) {
			// A scale part that is not a number makes Float.parseFloat throw
			// NumberFormatException.
			params.scale = Float.parseFloat(parts[1]);
		}
		return new ResourcePointer(SkeletonData.class, parts[0], params, false);
	}
}
