/*
 * Runs a battle between two hero parties, with the player's party on the given side and the
 * opponent's on the opposite one, on top of the campaign battle scene using level "cl001".
 * afterSetup spawns both parties at random points near their side's start, then builds the
 * lockstep loop, a player controller tied to the first party hero, and one AI controller per hero.
 * Party heroes get the Party AI and enemy heroes the Offensive AI, each paired with the opposing
 * hero at the same index. The stage is in replay mode, and the end callback pushes the battle
 * result scene with the house and opponent.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.ingame.GameScene;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.LockstepGameLoop;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.PvAttackBattle;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class PvBattleScene extends CampaignBattleScene {

  private String[] partyUnitIds;
  private String[] enemyUnitIds;
  private Entity[] partyEntities;
  private Entity[] enemyEntities;

  private DynamicIndex.AttackDefend.AdRegion houseData;
  private PvHousesToAttackHttp.PvHouseToAttackHttp pvHouseToAttack;
  private UpgradeData enemyUpgrade;

  /**
   * Spawn delay passed to every hero created in afterSetup; it is static, so it is shared by all
   * instances.
   */
  private static float spawnDelay = 6;

  public PvBattleScene(DynamicIndex.AttackDefend.AdRegion houseData,
      PvHousesToAttackHttp.PvHouseToAttackHttp pvHouseToAttack, Side side, String[] partyUnitIds,
      UpgradeData partyUpgrade, String[] enemyUnitIds, UpgradeData enemyUpgrade) {
    // Only the first party unit id goes into PickData, so partyUnitIds needs at least one element.
    // The entity arrays are sized here and filled in afterSetup.
    super("cl001", side, new PickData(partyUnitIds[0], new String[0],
        new String[0]), partyUpgrade, false);
    this.partyUnitIds = partyUnitIds;
    this.enemyUnitIds = enemyUnitIds;
    this.enemyUpgrade = enemyUpgrade;
    this.partyEntities = new Entity[partyUnitIds.length];
    this.enemyEntities = new Entity[enemyUnitIds.length];

    this.houseData = houseData;
    this.pvHouseToAttack = pvHouseToAttack;
  }

  @Override
  public ResourceBag getResources() {
    ResourceBag mine = super.getResources();
    PointerGroup resources = new PointerGroup();
    resources
        .addPointer(Game.services.campaignFacebookAvatar);
    return Game.resources.addGroupToBatch(mine, resources);
  }

  @Override
  public void updateScene(float delta) {
    super.updateScene(delta);
    // Keep the camera on the party leader while both leaders are available
    Entity partyLeader = battleController.getEntity(side);
    Entity enemyLeader = battleController.getEntity(side.getOpposite());
    if (partyLeader.isActive() && enemyLeader.isActive()) {
      Transform transform = partyLeader.getComponent(Transform.class);
      cameraController.panTo(transform.posX.reveal(), transform.posY.reveal(), false);
    }
  }

  @Override
  protected void afterSetup() {
    aiSystem =
        new LockstepGameLoop(battleController, battleModel, world,
            battleSetup, boundarySystem);

    aiControllers = new ArrayList<>();
    int addSpeed = Game.dynamicData.constants.bossPartyHeroAddSpeed;
    int addAttackSpeed =
        Game.dynamicData.constants.bossPartyHeroAddAttackSpeed;
    for (int i = 0, ilen = partyEntities.length; i < ilen; i++) {
      // X is the side's start plus up to 250 units, added for the left side and subtracted for the
      // right side.
      float spawnX = sideStart[side.index.reveal()]
          + battleController.random.nextFloat() * 250
          * (side == Side.Left ? 1 : -1);
      // Y is spread over [-50, 50), and depth is 21 - y, e.g. y = -50 gives a depth of 71 and y =
      // 50 gives -29.
      float spawnY = (battleController.random.nextFloat() - 0.5f) * 2f * 50f;
      final Entity partyEntity =
          battleSetup.createHeroWithMultiplier(
              Game.dynamicData.getHero(partyUnitIds[i]), side,
              Transform.obtainAtDepth(spawnX, spawnY, 21f - spawnY),
              addSpeed, addAttackSpeed, spawnDelay);
      partyEntity.addToWorld();
      partyEntities[i] = partyEntity;
      // The first party hero becomes battleEntity, which the player controller below receives.
      if (i == 0) {
        battleEntity = partyEntity;
      }
    }
    for (int i = 0, ilen = enemyUnitIds.length; i < ilen; i++) {
      float spawnX = sideStart[side.getOpposite().index.reveal()]
          + battleController.random.nextFloat()
          * 250
          * (side.getOpposite() == Side.Left ? 1 : -1);
      float spawnY = (battleController.random.nextFloat() - 0.5f) * 2f * 50f;
      final Entity enemyEntity =
          battleSetup.createHeroWithMultiplier(
              Game.dynamicData.getHero(enemyUnitIds[i]), side.getOpposite(),
              Transform.obtainAtDepth(spawnX, spawnY, 21f - spawnY),
              addSpeed, addAttackSpeed, spawnDelay);
      enemyEntity.addToWorld();
      enemyEntities[i] = enemyEntity;
    }

    // Built after both parties exist so it receives battleEntity. It is given the opposite side's
    // equipment grid, which initLayers leaves empty.
    overlaySystem =
        new PlayerController(true, battleModel, pickData, upgradeData,
            gridCells[side.getOpposite().index.reveal()], side,
            sideBounds[side.index.reveal()], battleEntity, aiSystem,
            cameraController);

    for (int i = 0, ilen = partyEntities.length; i < ilen; i++) {
      BaseAiController baseAiController =
          BaseAiController.create(
              AiType.Party,
              3,
              partyEntities[i],
              Game.dynamicData.getHero(partyUnitIds[i]),
              upgradeData,
              gridCells[side.index.reveal()],
              gridCells[side.getOpposite().index.reveal()],
              side,
              battleController,
              boundarySystem,
              (i < enemyEntities.length ? enemyEntities[i]
                  : enemyEntities[enemyEntities.length - 1])).setTargets(
              enemyEntities);
      aiControllers.add(baseAiController);
    }

    for (int i = 0, ilen = enemyEntities.length; i < ilen; i++) {
      BaseAiController baseAiController =
          BaseAiController.create(
              AiType.Offensive,
              3,
              enemyEntities[i],
              Game.dynamicData.getHero(enemyUnitIds[i]),
              enemyUpgrade,
              gridCells[side.getOpposite().index.reveal()],
              gridCells[side.index.reveal()],
              side.getOpposite(),
              battleController,
              boundarySystem,
              (i < partyEntities.length ? partyEntities[i]
                  : partyEntities[partyEntities.length - 1]))
              .setTargets(partyEntities);
      aiControllers.add(baseAiController);
    }
  }

  @Override
  protected IngameStage createIngameStage() {
    // Replay mode is switched on and the bottom panel hidden, so this stage shows no player pick
    // panel.
    IngameStage ingameStage = (PvAttackBattle) new PvAttackBattle(name, batch, pickData, battleModel,
        this.houseData, this.pvHouseToAttack).setReplayMode(true);
    ingameStage.setBottomPanelVisible(false);
    return ingameStage;
  }

  @Override
  protected void initLayers() {
    // Only the party side gets equipment. The enemy gets an empty array, its own upgrades come
    // from the constructor, and neither side gets cosmetics.
    gridCells = new Equipment[2][];
    gridCells[side.index.reveal()] = GameDataUtils.getPickItems(pickData);
    gridCells[side.getOpposite().index.reveal()] = new Equipment[0];
    upgrades = new UpgradeData[2];
    upgrades[side.index.reveal()] = upgradeData;
    upgrades[side.getOpposite().index.reveal()] = this.enemyUpgrade;
    bonusData = new Cosmetic[2];
    bonusData[side.index.reveal()] = null;
    bonusData[side.getOpposite().index.reveal()] = null;
  }

  @Override
  protected void addInputProcessors() {
    // Only the camera and stage take input; no gameplay input processor is added.
    addInputProcessor(cameraController);
    addInputProcessor(stage);
  }

  @Override
  protected Runnable createEndCallback() {
    return new Runnable() {
      @Override
      public void run() {
        Game.sceneManager.pushScene(new PvBattleResultScene2(PvBattleScene.this.houseData,
            PvBattleScene.this.pvHouseToAttack, battleModel));
      }
    };
  }

  @Override
  protected void addLevelResources(PointerGroup resources) {
    ResourceCollector.addHeroAndItemResources(resources,
        (CampaignLevelInGame) levelData);
    resources.addGroup(((GameScene) stage)
        .createResourceLoader((CampaignLevelInGame) levelData));
    // Full resources for every hero of both parties are added, since afterSetup spawns all of
    // them.
    for (int i = 0, ilen = partyUnitIds.length; i < ilen; i++) {
      ResourceCollector.addHeroFullResources(resources,
          Game.dynamicData.getHero(partyUnitIds[i]));
    }
    for (int i = 0, ilen = enemyUnitIds.length; i < ilen; i++) {
      ResourceCollector.addHeroFullResources(resources,
          Game.dynamicData.getHero(enemyUnitIds[i]));
    }
  }

  @Override
  public void onFocusGained() {
    super.onFocusGained();
    // Unbinds this scene's controls after the superclass focus handling has run.
    InputBindings.unbindControls(this);
  }

  @Override
  public Entity[] loadEntities(Side side) {
    // Registers the shown name, shared avatar and entities for the requested side. The player's
    // own name is used for the party side and the opponent's user name for the other.
    if (side == this.side) {
      stage.setSideEntities(side, Game.profile.getUserName(),
          Game.services.campaignFacebookAvatar, partyEntities);
      return partyEntities;
    } else {
      stage.setSideEntities(side, pvHouseToAttack.user_name,
          Game.services.campaignFacebookAvatar, enemyEntities);
      return enemyEntities;
    }
  }

}
