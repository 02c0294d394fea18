/*
 * Loads the card game's data from one JSON file, then builds what the file can't hold. load sets
 * up a Json reader that skips unknown fields and reads bare numbers into SecureInt and
 * SecureFloat. It then calls init, which fills the lookup maps and turns every path into a
 * ResourcePointer. Transient fields are not read from the file, so until init runs the pointers
 * are null and the maps empty. For that reason instances are meant to come from load.
 */
package com.talvovex.slark.features.cardgame.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.cardgame.data.models.AttackType;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;
import com.talvovex.slark.features.cardgame.data.models.TutorialText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The card game's data, read from one JSON file by load: the cards, the collection pages, the
 * art and sounds (written as paths), the campaign, challenges, packs, missions, shop and tutorial
 * texts. Numbers that the game protects are read into SecureInt and SecureFloat.
 */
public class CardGameData {

	public ArrayList<CardData> Cards;
	/** The collection book: the card ids on each page. */
	public ArrayList<ArrayList<String>> CardCollections;
	public CampaignConfig Campaign;
	public ChallengeCollection Challenge;
	public CardGameData2 Gacha;
	public MissionData BeginnerMissions;
	public MissionData DailyMissions;
	public ShopData Shop;
	public TutorialText Tutorial;
	public Paths Art;
	public AudioData Audio;

	/**
	 * Filled by init and keyed by card id; a later card with the same id replaces an earlier one.
	 */
	public transient HashMap<String, CardData> CardsMap = new HashMap<String, CardData>();
	public transient ResourcePointer CardBack, CardGradient, CardShadow, PackShadow, BattleBoard, BattleDeckFront;
	public transient ResourcePointer[] Frames, IconFrames;
	/**
	 * Keyed by the enum constant whose name is the JSON key.
	 */
	public transient HashMap<AttackType, ResourcePointer> attackIcons = new HashMap<AttackType, ResourcePointer>();
	public transient HashMap<PassiveType, ResourcePointer> passiveIcons = new HashMap<PassiveType, ResourcePointer>();
	/** Every attack and passive icon. */
	public transient ArrayList<ResourcePointer> iconList = new ArrayList<ResourcePointer>();
	public transient ResourcePointer HealEffect, PoisonEffect, ProjectileEffect, HealProjectileEffect, ExplosionEffect;

	/** Image paths; Frames and IconFrames are indexed by rarity, the icons by enum name. */
	public static class Paths {
		public String CardBack, CardGradient, CardShadow, PackShadow, BattleBoard, BattleDeckFront;
		public String[] Frames, IconFrames;
		public HashMap<String, String> AttackIcons, PassiveIcons;
		public String HealEffect, PoisonEffect, ProjectileEffect, HealProjectileEffect, ExplosionEffect;
	}

	/** Battle music (Music) and sound effects (Sound), written as paths. */
	public static class AudioData {
		public String BattleBGPath, WinMusicPath, LoseMusicPath, CardFlickSFXPath, MeleeSFXPath, RangeSFXPath, HealSFXPath;
		public transient ResourcePointer BattleBG, WinMusic, LoseMusic, CardFlickSFX, MeleeSFX, RangeSFX, HealSFX;
	}

	public static CardGameData load(FileHandle file) {
		Json json = new Json();
		// Fields that no class declares are skipped instead of failing the read.
		json.setIgnoreUnknownFields(true);
		json.setSerializer(SecureInt.class, new Json.ReadOnlySerializer<SecureInt>() {
			@Override
			public SecureInt read(Json json, JsonValue value, Class type) {
				// A SecureInt is written in the file as a plain number, so 12 becomes new
				// SecureInt(12).
				return new SecureInt(value.asInt());
			}
		});
		json.setSerializer(SecureFloat.class, new Json.ReadOnlySerializer<SecureFloat>() {
			@Override
			public SecureFloat read(Json json, JsonValue value, Class type) {
				return new SecureFloat(value.asFloat());
			}
		});
		// Fills only non-transient fields; init derives the rest.
		CardGameData data = json.fromJson(CardGameData.class, file);
		data.init();
		return data;
	}

	private void init() {
		// init reads Cards, Challenge, Shop, Gacha, Art and Audio without null checks, so each
		// must be present in the file.
		for (CardData card : Cards) {
			card.Image = DynamicIndex.getTexture(card.ImagePath);
			card.ImageSmall = DynamicIndex.getTexture(card.ImageSmallPath);
			CardsMap.put(card.Id, card);
		}
		for (ChallengeCollection.ChallengeData challenge : Challenge.List) {
			// A repeated challenge id keeps only the last challenge.
			Challenge.Map.put(challenge.Id, challenge);
		}
		for (ShopData.ShopGroup group : Shop.Groups) {
			for (ShopData.ShopItem item : group.ShopItems) {
				// Keyed by Lid across all groups, so a Lid repeated in any group keeps only the
				// last item.
				Shop.ShopItemsMap.put(item.Lid, item);
			}
		}
		for (CardGameData2.GachaPack pack : Gacha.GachaPacks) {
			pack.init();
		}
		CardBack = DynamicIndex.getTexture(Art.CardBack);
		CardGradient = DynamicIndex.getTexture(Art.CardGradient);
		CardShadow = DynamicIndex.getTexture(Art.CardShadow);
		PackShadow = DynamicIndex.getTexture(Art.PackShadow);
		BattleBoard = DynamicIndex.getTexture(Art.BattleBoard);
		BattleDeckFront = DynamicIndex.getTexture(Art.BattleDeckFront);
		Frames = textures(Art.Frames);
		IconFrames = textures(Art.IconFrames);
		for (Map.Entry<String, String> icon : Art.AttackIcons.entrySet()) {
			// valueOf throws IllegalArgumentException for a key that names no AttackType constant,
			// so keys must match the enum names exactly.
			attackIcons.put(AttackType.valueOf(icon.getKey()), DynamicIndex.getTexture(icon.getValue()));
		}
		for (Map.Entry<String, String> icon : Art.PassiveIcons.entrySet()) {
			// Same rule as the attack icons: each key must name a PassiveType constant.
			passiveIcons.put(PassiveType.valueOf(icon.getKey()), DynamicIndex.getTexture(icon.getValue()));
		}
		iconList.addAll(attackIcons.values());
		iconList.addAll(passiveIcons.values());
		HealEffect = effect(Art.HealEffect);
		PoisonEffect = effect(Art.PoisonEffect);
		ProjectileEffect = effect(Art.ProjectileEffect);
		HealProjectileEffect = effect(Art.HealProjectileEffect);
		ExplosionEffect = effect(Art.ExplosionEffect);
		// Only the battle background is a Music pointer; win and lose music, like the effects, are
		// Sound pointers.
		Audio.BattleBG = new ResourcePointer(com.badlogic.gdx.audio.Music.class, Audio.BattleBGPath, false);
		Audio.WinMusic = sound(Audio.WinMusicPath);
		Audio.LoseMusic = sound(Audio.LoseMusicPath);
		Audio.CardFlickSFX = sound(Audio.CardFlickSFXPath);
		Audio.MeleeSFX = sound(Audio.MeleeSFXPath);
		Audio.RangeSFX = sound(Audio.RangeSFXPath);
		Audio.HealSFX = sound(Audio.HealSFXPath);
	}

	private static ResourcePointer[] textures(String[] paths) {
		// One pointer per path in the same order, so index r stays the frame for rarity r.
		ResourcePointer[] result = new ResourcePointer[paths.length];
		for (int i = 0; i < paths.length; i++) {
			result[i] = DynamicIndex.getTexture(paths[i]);
		}
		return result;
	}

	private static ResourcePointer effect(String path) {
		// Builds a ParticleEffectPool pointer with default loader parameters;
		// CardGameView.prepareEffects resolves it from its bag.
		return new ResourcePointer(ParticleEffectPool.class, TextFormat.join(path, "::"),
				new ParticleEffectPoolLoader.ParticleEffectPoolParameters(), false);
	}

	private static ResourcePointer sound(String path) {
		return new ResourcePointer(com.badlogic.gdx.audio.Sound.class, path, false);
	}
}
