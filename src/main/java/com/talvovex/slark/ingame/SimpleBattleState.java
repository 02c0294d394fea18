/*
 * Plain battle stage for a campaign level, with a generic pause scene and a loading effect.
 * registerBag creates soundPlayer, so it must run before addLoadingEffect. getResourceManager adds
 * both the sound and the particle effect, so both are loaded with the stage. createResources
 * returns the pick previews plus the hero icons for the level.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.PauseScene;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.SoundPlayer;

public class SimpleBattleState extends IngameStage
{
	protected SoundPlayer soundPlayer;
	private DynamicIndex.CampaignLevelInGame levelInGame;

	public SimpleBattleState(DynamicIndex.CampaignLevelInGame levelInGame, Batch batch, PickData playerPick, BattleContext battleContext)
	{
		super(batch, playerPick, battleContext);
		this.levelInGame = levelInGame;
	}

	/**
	 * Plays the sound once and adds one particle effect from the pool, aligned to the stage's top
	 * right with offsets 80 and 50. Each call adds another actor.
	 */
	public void addLoadingEffect()
	{
		soundPlayer.play();

		ParticleEffectPool effectPool = (ParticleEffectPool) resources.getResource(Game.services.nextheroEffect);
		ParticleActor pa = new ParticleActor(effectPool.obtain());
		addActor(pa);

		ActorLayout.alignTopRightInStage(pa, this, 80, 50);
	}

	public PointerGroup createResources()
	{
		PointerGroup group = new PointerGroup();
		ResourceCollector.addPickPreviewResources(group, pickData);
		ResourceCollector.addHeroIconResources(group, levelInGame);
		return group;
	}

	@Override
	public PointerGroup getResourceManager()
	{
		PointerGroup group = super.getResourceManager();
		group.addPointer(Game.services.battleNextHeroSound);
		group.addPointer(Game.services.nextheroEffect);
		return group;
	}

	/**
	 * Only forwards to the parent and adds no work per frame.
	 */
	@Override
	public void act(float delta)
	{
		super.act(delta);
	}

	@Override
	public void registerBag(ResourceBag bag)
	{
		super.registerBag(bag);
		soundPlayer = new SoundPlayer(resources.getResourceTyped(Game.services.battleNextHeroSound, Sound.class));
	}

	/**
	 * Only forwards to the parent and adds no work at round end.
	 */
	@Override
	public void onRoundEnd()
	{
		super.onRoundEnd();
	}

	@Override
	public boolean pause()
	{
		// Returns true without calling the parent's pause.
		Game.sceneManager.pushScene(new PauseScene());
		return true;
	}
}
