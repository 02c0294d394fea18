/*
 * Builds a popup scene of gacha collection tabs. Each card trades required heroes, units and
 * equipment, plus a price, for one reward item. create adds a scrollable table for each tab whose
 * condition passes and stores the tab as the table's user object. fillTable builds a table's cards
 * only when the tab pane switches to that page, caching each tab's sorted stack list by the
 * table's position in tableList. requireAdditional must load every stack's images into loadedResources
 * before the cards are built, and dispose releases that group. A paid click consumes the
 * requirements, grants the reward, pushes a RewardEffectScene and rebuilds the table.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.CostUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.GachaCollection;
import com.talvovex.slark.dynamic.DynamicIndex.GachaCollection.GachaCollectionStack;
import com.talvovex.slark.dynamic.DynamicIndex.GachaCollection.GachaCollectionTab;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.DynamicEntryUtils;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GachaCollectionScene extends TablePopupScene {

  /**
   * Dynamic group holding images for every gacha stack. It is created on the first
   * requireAdditional call, passed to every frame button, and disposed in dispose.
   */
  private ResourceBag          loadedResources;
  /**
   * One nine-patch background shared by every card; it is built in assignResources.
   */
  private NinePatchDrawable      backgroundDrawable;
  protected GachaCollection gachaCollection = Game.dynamicData.gachaCollection;
  /**
   * Tables in the order the visible tabs were added; a table's index here is its key in
   * stackCache.
   */
  private ArrayList<Table>       tableList       = new ArrayList<>();

  /**
   * Sorted stack lists keyed by table index. A list is built once, so a tab keeps its first sort
   * order across later refills.
   */
  private HashMap<Integer, ArrayList<GachaCollectionStack>> stackCache = new HashMap<>();

  public GachaCollectionScene() {
    super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.9f);
  }

  private void assignResources() {
    // Insets are 55 left, 55 right, 15 top and 15 bottom, so the stretchable centre lies inside
    // those borders.
    backgroundDrawable = new NinePatchDrawable(new NinePatch(//
            bagReader.get(Game.services.commonHeroBorderFill, TextureRegion.class), //
            55, 55, 15, 15));
    // Zero minimum sizes stop the patch borders (110 by 30 in total) from forcing a minimum card
    // size on the layout.
    backgroundDrawable.setMinWidth(0);
    backgroundDrawable.setMinHeight(0);
  }

  @SuppressWarnings("unchecked")
  private void fillTable(final Table table) {
    table.clear();
    table.top().padLeft(10).padRight(10);

    DynamicIndex dynamicIndex = Game.dynamicData;

    int tableIndex = tableList.indexOf(table);
    ArrayList<GachaCollectionStack> stackList = stackCache.get(tableIndex);
    // First fill of this tab: each stack is computed with calcGachaStack before the list is sorted
    // and cached.
    if (stackList == null) {
      GachaCollectionTab tab = (GachaCollectionTab) table.getUserObject();
      stackList = new ArrayList<>();

      int len = tab.list.length;
      for (int i = 0; i < len; i++) {
        String id = tab.list[i];
        GachaCollectionStack stack = gachaCollection.findStack(id);
        stackList.add(stack);
        DynamicEntryUtils.updateCompletionRatio(stack);
      }
      // Sort list
      Collections.sort(stackList);
      stackCache.put(tableIndex, stackList);
    }

    // Counts the cards actually placed; it drives the three-per-row layout and the empty padding
    // cells at the end.
    int availableCount = 0;
    int len = stackList.size();
    for (int i = 0; i < len; i++) {
      final GachaCollectionStack stack = stackList.get(i);

      // Stacks that are not available get no card and are not counted.
      if (!DynamicEntryUtils.isAvailable(stack)) {
        continue;
      }
      availableCount++;

      Table resultTable = Game.uiController.createTable();
      resultTable.setBackground(backgroundDrawable);
      resultTable.pad(20, 10, 20, 10);

      // Number of requirement icons in the first row, later used as the reward button's colspan.
      // For example, a hero plus two listed equipments gives 3 columns.
      int requiredCount = 0;
      if (stack.requireHero != null) {
        requiredCount++;
        ContentButtonStack requiredBtn = Game.uiController.createSlotTable(//
            loadedResources, //
            dynamicIndex.getHero(stack.requireHero), null);

        resultTable.add(requiredBtn).size(64);
      }

      if (stack.requireUnit != null) {
        requiredCount++;
        ContentButtonStack requiredBtn = Game.uiController.createSlotTable(//
            loadedResources, //
            dynamicIndex.getUnit(stack.requireUnit), null);

        resultTable.add(requiredBtn).size(64).spaceLeft(20);
      }

      // Keeps the equipment requirement buttons so click listeners and navigator entries can be
      // attached once the card is built.
      ContentButtonStack[] equipBtnArray = null;
      if (stack.requireEquipment != null) {
        requiredCount++;
        equipBtnArray = new ContentButtonStack[1];
        equipBtnArray[0] = Game.uiController.createSlotTable(//
            loadedResources, //
            dynamicIndex.getEquipment(stack.requireEquipment), null);

        resultTable.add(equipBtnArray[0]).size(64).spaceLeft(20);
      }

      if (stack.requireEquipments != null) {
        requiredCount += stack.requireEquipments.length;
        equipBtnArray = new ContentButtonStack[stack.requireEquipments.length];

        int equipLen = stack.requireEquipments.length;
        for (int j = 0; j < equipLen; j++) {
          equipBtnArray[j] = Game.uiController.createSlotTable(//
              loadedResources, //
              dynamicIndex.getEquipment(stack.requireEquipments[j]), null);

          resultTable.add(equipBtnArray[j]).size(64).spaceLeft(20);
        }
      }

      // The card has three rows: requirement icons, owned-over-needed counts, and the reward
      // button.
      resultTable.row();

      // isAvailable tracks whether every count is met. heroAvailable is tracked separately,
      // because an owned hero may still be unusable.
      boolean isAvailable = true;
      boolean heroAvailable = true;
      if (stack.requireHero != null) {
        // The hero requirement shows as 1/1 in green when owned and 0/1 in red otherwise.
        boolean hasHero = RewardUtils.hasHeroMatch(stack.requireHero, true);
        Label label = Game.uiController.createNormalLabel(//
            Game.tModel.a_splash_b_btmp(hasHero ? 1 : 0, 1));
        label.setFontScale(0.8f);
        label.setColor(hasHero ? Color.GREEN : Color.RED);
        resultTable.add(label).spaceLeft(10);
        isAvailable = hasHero;
        heroAvailable = RewardUtils.isHeroAvailable(stack.requireHero);
      }

      if (stack.requireUnit != null) {
        int actualCount = RewardUtils.countUnits(stack.requireUnit);
        // The owned count is clamped to the required amount, so owning 5 of a needed 3 shows 3/3.
        actualCount = Math.min(actualCount, stack.requireUnitAmount.reveal());

        Label label = Game.uiController.createNormalLabel(//
            Game.tModel.a_splash_b_btmp(actualCount, stack.requireUnitAmount.reveal()));
        label.setFontScale(0.8f);
        label.setColor(actualCount >= stack.requireUnitAmount.reveal() ? Color.GREEN : Color.RED);
        resultTable.add(label).spaceLeft(10);

        // Using &= means any single shortfall leaves the card unavailable.
        isAvailable &= (actualCount >= stack.requireUnitAmount.reveal());
      }

      if (stack.requireEquipment != null) {
        int actualCount = RewardUtils.countEquipments(stack.requireEquipment);
        actualCount = Math.min(actualCount, stack.requireEquipmentAmount.reveal());

        Label label = Game.uiController.createNormalLabel(//
            Game.tModel.a_splash_b_btmp(actualCount, stack.requireEquipmentAmount.reveal()));
        label.setFontScale(0.8f);
        label.setColor(actualCount >= stack.requireEquipmentAmount.reveal() ? Color.GREEN : Color.RED);
        resultTable.add(label).spaceLeft(10);

        isAvailable &= (actualCount >= stack.requireEquipmentAmount.reveal());
      }

      if (stack.requireEquipments != null) {
        int equipLen = stack.requireEquipments.length;
        for (int j = 0; j < equipLen; j++) {

          int actualCount = RewardUtils.countEquipments(stack.requireEquipments[j]);
          actualCount = Math.min(actualCount, stack.requireEquipmentsAmounts[j].reveal());

          Label label = Game.uiController.createNormalLabel(//
              Game.tModel.a_splash_b_btmp(actualCount, stack.requireEquipmentsAmounts[j].reveal()));
          label.setFontScale(0.8f);
          label.setColor(actualCount >= stack.requireEquipmentsAmounts[j].reveal() ? Color.GREEN : Color.RED);
          resultTable.add(label).spaceLeft(10);

          isAvailable &= (actualCount >= stack.requireEquipmentsAmounts[j].reveal());
        }
      }

      resultTable.row();

      // The reward data feeds the icon, the RewardEffectScene after purchase and the equipment click
      // handler.
      final CommonEntry resultItem = GameDataUtils.resolveEntryTarget(stack);

      // The reward icon is made untouchable and wrapped in a plain Button, so the Button alone
      // takes clicks and shows the disabled state.
      Button fakeButton = Game.uiController.createButtonMain();
      Actor resultBtn = Game.uiController.createSlotTable(//
          loadedResources, //
          resultItem, null);
      resultBtn.setTouchable(Touchable.disabled);
      fakeButton.add(resultBtn).size(72).pad(8);
      fakeButton.setDisabled(!isAvailable);

      resultTable.add(fakeButton).colspan(requiredCount).expandY().minWidth(140);

      // A purchase listener is attached only when all counts are met and the hero is usable. With
      // counts unmet and the hero usable, the button has no listener.
      if (isAvailable && heroAvailable) {
        fakeButton.addListener(new ChangeListener() {

          @Override
          public void changed(ChangeEvent event, Actor actor) {
            // Requirements are consumed and rewards granted only when this call returns true;
            // otherwise nothing in the inventory changes.
            if (CostUtils.canAffordPrice(stack.price)) {
              if (stack.requireHero != null) {
                CheckHashUtils.verifyReversed(stack.requireHero, stack.requireHeroKey);
                // If the required hero is the profile's current hero, the slot is cleared instead
                // of removing the hero from the inventory.
                if (stack.requireHero.equals(Game.profile.hero)) {
                  Game.profile.hero = null;
                } else {
                  RewardUtils.removeHero(stack.requireHero);
                }
                // The hero hash is rebuilt after the hero list has changed.
                Game.profile.makeHashHeroesList();
              }

              if (stack.requireUnit != null) {
                CheckHashUtils.verifyReversed(stack.requireUnit, stack.requireUnitKey);
                // Copies are removed one at a time, once per required unit, preferring the army.
                int len = stack.requireUnitAmount.reveal();
                for (int j = 0; j < len; j++) {
                  RewardUtils.removeUnit(stack.requireUnit);
                }
              }

              if (stack.requireEquipment != null) {
                CheckHashUtils.verifyReversed(stack.requireEquipment, stack.requireEquipmentKey);
                int len = stack.requireEquipmentAmount.reveal();
                for (int j = 0; j < len; j++) {
                  RewardUtils.removeEquipment(stack.requireEquipment);
                }
              }

              if (stack.requireEquipments != null) {
                int equipLen = stack.requireEquipments.length;
                for (int j = 0; j < equipLen; j++) {
                  int len = stack.requireEquipmentsAmounts[j].reveal();
                  for (int k = 0; k < len; k++) {
                    // The hash is checked again before each removal of the listed equipment.
                    CheckHashUtils.verifyReversed(stack.requireEquipments[j], stack.requireEquipmentsKeys[j]);
                    RewardUtils.removeEquipment(stack.requireEquipments[j]);
                  }
                }
              }

              // Gain rewards
              if (stack.hero != null) {
                CheckHashUtils.verifyReversed(stack.hero, stack.heroKey);
                Profile profile = Game.profile;
                // An empty hero slot takes the reward hero directly, without an inventory entry or
                // log.
                if (profile.hero == null) {
                  profile.hero = stack.hero;
                } else {
                  RewardUtils.addHeroItem(stack.hero);
                  RewardUtils.logHeroItemSource(stack.hero, "gachacollection");
                }
                Game.profile.makeHashHeroesList();
              } else if (stack.unit != null) {
                CheckHashUtils.verifyReversed(stack.unit, stack.unitKey);
                RewardUtils.addUnitItem(stack.unit);
              } else if (stack.equipment != null) {
                CheckHashUtils.verifyReversed(stack.equipment, stack.equipmentKey);
                RewardUtils.addEquipmentItem(stack.equipment);
                RewardUtils.logEquipmentSource(stack.equipment, "gachacollection");
              }
              // The result screen is pushed first. The table is then refilled so counts and
              // availability reflect the consumed items, while stackCache keeps the order
              // unchanged.
              Game.sceneManager.pushScene(new RewardEffectScene(resultItem));

              // Refresh
              fillTable(table);
            }
          }
        });
      } else if (!heroAvailable) {
        // A card whose hero is unusable only shows the unavailable message, whether or not its
        // counts are met.
        fakeButton.addListener(new ChangeListener() {
          @Override
          public void changed(ChangeEvent event, Actor actor) {
            RewardUtils.showHeroLocationInfo(stack.requireHero);
          }
        });
      }
      // The reward button joins the navigator whether or not it has a listener.
      navigator.addFocusable(fakeButton);

      if (equipBtnArray != null) {
        for (int j = 0; j < equipBtnArray.length; j++) {
          // Clicking an equipment requirement opens the data for the reward item, not for that
          // equipment.
          equipBtnArray[j].getButton().addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
              Toast2.createDefaultDetailListener().onSelect(0, resultItem, false);
            }
          });
          navigator.addFocusable(equipBtnArray[j].getButton());
        }
      }

      table.add(resultTable).expandX().fill().spaceLeft(20).uniform();

      // After every third card a new row starts, 15 pixels lower; for example, cards 3 and 6 end
      // their rows.
      if (availableCount % 3 == 0) {
        table.row().spaceTop(15);
      }
    }

    // Empty uniform cells fill out short pages, so one card plus two blanks each take a third of
    // the width.
    if (availableCount < 3) {
      while (availableCount < 3) {
        availableCount++;
        table.add().expandX().spaceLeft(20).uniform();
      }
    }
  }

  /**
   * Counts complete stacks across all visible tabs with the same rule as create's per-tab count.
   * It returns the count as text, or null when the count is zero.
   */
  public static String getCollectionStatus() {
    GachaCollection gachaCollection = Game.dynamicData.gachaCollection;
    int completeCount = 0;
    int tabLen = gachaCollection.tabs.length;
    for (int i = 0; i < tabLen; i++) {
      GachaCollectionTab tab = gachaCollection.tabs[i];
      if (!GameDataUtils.checkUnlockConditions(tab.conditionToSee)) {
        continue;
      }
      int len = tab.list.length;
      for (int j = 0; j < len; j++) {
        String id = tab.list[j];
        GachaCollectionStack stack = gachaCollection.findStack(id);
        if (DynamicEntryUtils.isAvailable(stack)) {
          DynamicEntryUtils.updateCompletionRatio(stack);
          // A completion ratio of at least 1 counts the stack as complete.
          if (stack.sortWeight >= 1f) completeCount++;
        }
      }
    }

    return completeCount > 0 ? TextFormat.joinToString(completeCount) : null;
  }

  @Override
  public void create() {
    super.create();

    // The board is shifted down 25 pixels, and the close button is adjusted below to match the new
    // frame art.
    table.moveBy(0, -25);

    // Insets are 70 left and 35 on the other sides. The pad after it is 70 top, 35 left, 40 bottom
    // and 35 right, which keeps content off the frame.
    BaseDrawable boardDrawable = new NinePatchDrawable(new NinePatch(//
            bagReader.get(Game.services.gachaCollectionBoard, TextureRegion.class), //
            70, 35, 35, 35));

    boardDrawable.setMinWidth(0);
    boardDrawable.setMinHeight(0);

    table.setBackground(boardDrawable);
    table.pad(70, 35, 40, 35);

    closeButton.moveBy(-8, -35);

    // This needs the scene bag to already hold heroBorderFill, which getResources adds.
    assignResources();


    Actor titleActor = Game.uiController.createLargeLabel(Game.tModel.collection);
    titleActor.setColor(UiSkinFactory.COLOR_PALE_YELLOW);

    final TabPanel tabPane = new TabPanel(TabPanel.TabType.Shop, navigator);
    tabPane.getContent().center();

    // A negative top pad lifts the title into the board's 70-pixel top padding.
    table.add(titleActor).padTop(-75);
    table.row();
    table.add(tabPane).expand().fill();

    // Tables are filled only as their page is about to show; the page actor is the ScrollPane
    // wrapping the tab's table.
    tabPane.setPageListener(new PageSwitcher.PageListener() {
      @Override
      public void onPageChanged(PageSwitcher.Page oldPage, PageSwitcher.Page newPage) {
        fillTable((Table) ((ScrollPane) newPage.getActor()).getWidget());
      }

      @Override
      public void onPageShown(PageSwitcher.Page currentPage) {}
    });

    int tabLen = gachaCollection.tabs.length;
    for (int i = 0; i < tabLen; i++) {
      GachaCollectionTab tab = gachaCollection.tabs[i];
      // Tabs whose condition fails get no page and no entry in tableList, matching
      // getCollectionStatus.
      if (!GameDataUtils.checkUnlockConditions(tab.conditionToSee)) {
        continue;
      }

      Table table = Game.uiController.createTable().top();
      // fillTable reads the GachaCollectionTab back from this user object on its first fill.
      table.setUserObject(tab);
      tableList.add(table);

      AutoScrollPane pane = Game.uiController.createFadeScrollPane(true, table);
      tabPane.addButton(tab.name, pane);
      navigator.addFocusable(pane);

      int completeCount = 0;
      int len = tab.list.length;
      for (int j = 0; j < len; j++) {
        String id = tab.list[j];
        GachaCollectionStack stack = gachaCollection.findStack(id);
        if (DynamicEntryUtils.isAvailable(stack)) {
          DynamicEntryUtils.updateCompletionRatio(stack);
          if (stack.sortWeight >= 1f) completeCount++;
        }
      }

      // A tab with two complete stacks shows its name followed by " (2)"; the button is still
      // addressed by tab.name.
      String tabTitle = completeCount > 0 ? //
      TextFormat.joinToString(tab.name, " (", completeCount, ')') : tab.name;

      tabPane.setButtonText(tab.name, tabTitle);
    }

    // The navigator starts on the first tab button.
    navigator.focusActor(tabPane.getContent().getChildren().first());
  }

  @Override
  public void dispose() {
    super.dispose();
    loadedResources.dispose();
  }

  @Override
  public void onFocusGained() {
    super.onFocusGained();
    Game.hudView.leftPanel.hideElements();
    Game.sessionApi.hideBannerAds();
    AnalyticsLogger.logScreen("GACHA_COLLECTION_SCENE");
  }

  @Override
  public float getLoadProgress(boolean firstTime) {
    // On the first call every stack's files are queued into one dynamic group. Each call then
    // advances loading and reports progress from 0 to 1.
    if (firstTime) {
      PointerGroup resFiles = new PointerGroup();
      int len = gachaCollection.all.length;
      for (int i = 0; i < len; i++) {
        ResourceCollector.addSkillResources(resFiles, gachaCollection.all[i]);
      }
      loadedResources = Game.sharedResources.batchOf(resFiles);
    }

    loadedResources.update();

    return loadedResources.getProgress();
  }

  @Override
  public OverlayScene getLoadingOverlay() {
    return new LoadingScene();
  }

  @Override
  public ResourceBag getResources() {
    // Adds the two board textures used by create and assignResources to the base scene's group.
    ResourceBag group = super.getResources();
    PointerGroup resFiles = new PointerGroup();
    resFiles.addPointer(Game.services.gachaCollectionBoard);
    resFiles.addPointer(Game.services.commonHeroBorderFill);
    return Game.resources.addGroupToBatch(group, resFiles);
  }
}
