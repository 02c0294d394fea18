/*
 * Builds a shop grid of heroes, units or equipment from a Shop catalog, leaving out heroes and
 * units the player already owns. The constructor loads the entries, and withResources, and
 * optionally withStage, must be called before buildLayout, which reads those bags for every card.
 * Each card has detail buttons that push a DetailsScene and either a priced buy button or a locked
 * button. A successful purchase calls refresh, which reloads the entries, clears the cells and
 * builds the layout again. The hero price, including its discount, is worked out both when the
 * card is built and again when the buy button is pressed.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Condition;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.Shop;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopItem;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.DetailsScene;
import com.talvovex.slark.scenes.RewardEffectScene;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemListTable extends Table {

	/**
	 * Cash has no case in loadItems, so on a new table items stays null and buildLayout shows the
	 * empty label.
	 */
	public static enum ItemType {
		Hero, Unit, Equip, Cash
	}
	
	/**
	 * Used to work out how many cards fit in one row of the unit and equipment grids.
	 */
	private static final float cellWidth = 140F;
	
	private CommonEntry[] items;
	/**
	 * Keyed by the catalog's item string. If an item appears twice in the catalog, its later entry
	 * replaces the earlier one in both maps.
	 */
	private HashMap<String, Float> discountByKey;
	private HashMap<String, ShopItem> entryByKey;
	
	private DynamicIndex.Shop catalog;
	private ItemType kind;
	private float availableWidth;
	
	private Hero[] heroItems;
	private Equipment[] equipItems;
	private UnitData[] unitItems;
		
	private ResourceBag resources;		
	private ResourceBag textureSource;
	private FocusNavigator navigator;
	private String highlightKey;
	private Stage stage;
		
	/**
	 * With no navigator, trackActor does nothing, so no button is added for focus navigation.
	 */
	public ItemListTable(Shop catalog, ItemType kind, float availableWidth) {
		this(catalog, kind, availableWidth, null);
	}
	
	/**
	 * Pressing a locked button shows a toast naming the campaign level to win, but only when the
	 * condition has a winCampaignLevel; otherwise nothing happens.
	 */
	private void addLockedHint(Button locked, final Condition condition) {
		locked.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				String levelName = condition.winCampaignLevel;
				if (levelName != null) {
					Toast2.showToast(Game.tModel.win_level_to_unlock_tmp(
							Game.dynamicData.getCampaignLevel(levelName).name
							));
				}
			}			
		});
		trackActor(locked);
	}
	
	private void trackActor(Actor actor) {
		if (navigator != null) {
			navigator.addFocusable(actor);
		}
	}
	
	public ItemListTable(Shop catalog, ItemType kind, float availableWidth, FocusNavigator navigator) {
		this.catalog = catalog;
		this.kind = kind;
		this.availableWidth = availableWidth;
		this.navigator = navigator;		
		loadItems();
	}
	
	/**
	 * Rebuilds both maps and the items array on each call, so refresh sees purchases made since
	 * the last load. items and the typed array for the current kind point to the same array until
	 * the owned-item filter replaces items.
	 */
	protected void loadItems() {
		ArrayList<String> itemNames = new ArrayList<String>();
		discountByKey = new HashMap<String, Float>();
		entryByKey = new HashMap<String, ShopItem>();
		switch (kind) {
		case Hero:
			for (int i = 0; i < catalog.heroes.length; ++i) {
				ShopItem entry = catalog.heroes[i];
				itemNames.add(entry.item);
				discountByKey.put(entry.item, entry.discountPercent);
				entryByKey.put(entry.item, entry);
			}
			items = heroItems = GameDataUtils.toUnitArrayFromList(itemNames);
			break;
		case Unit:
			for (int i = 0; i < catalog.units.length; ++i) {
				ShopItem entry = catalog.units[i];
				itemNames.add(entry.item);
				discountByKey.put(entry.item, entry.discountPercent);
				entryByKey.put(entry.item, entry);
			}
			items = unitItems = GameDataUtils.toUnitArrayFromStrings(itemNames);
			break;
		case Equip:
			for (int i = 0; i < catalog.equipments.length; ++i) {
				ShopItem entry = catalog.equipments[i];
				itemNames.add(entry.item);
				discountByKey.put(entry.item, entry.discountPercent);
				entryByKey.put(entry.item, entry);
			}
			items = equipItems = GameDataUtils.toItemArrayChecked(itemNames);
			break;
		}
		
		// Heroes and units that are already owned are left out of the list
		if (kind != ItemType.Equip && items != null) {
			ArrayList<CommonEntry> newItems = new ArrayList<CommonEntry>();
			for (CommonEntry item : items) {
				boolean has = false;
				switch (kind) {
				case Hero:
					has = RewardUtils.hasHero(item.lid);
					break;
				case Unit:
					has = RewardUtils.hasUnitOrInArmy(item.lid);
					break;
				}
				if (!has) {
					newItems.add(item);
				}
			}
			
			CommonEntry[] newArr = new CommonEntry[newItems.size()];
			for (int i = 0; i < newItems.size(); ++i) {
				newArr[i] = newItems.get(i);
			}
			items = newArr;			
		}
	}
	
	/**
	 * loadItems must run before buildLayout so that an item just bought is already filtered out
	 * when the cards are built again.
	 */
	protected void refresh () {
		loadItems();
		clearChildren();		
		buildLayout();
	}
	
	
	
	/**
	 * resources supplies hero prototypes and slot icons, and textureSource supplies the shop's
	 * frames, price and button textures.
	 */
	public ItemListTable withResources(final ResourceBag resources, ResourceBag textureSource) {
		this.resources = resources;
		this.textureSource = textureSource;
		return this;
	}
	
	/**
	 * The entry whose lid equals highlightKey gets an ActorFocusGroup on this stage while the
	 * layout is built.
	 */
	public ItemListTable withStage(final Stage stage, String highlightKey) {
		this.stage = stage;
		this.highlightKey = highlightKey;
		return this;
	}
	
	public ItemListTable buildLayout() {
		// Cards per row, keeping one cell spare: a width of 600 gives 600 / 140 = 4.28, truncated
		// to 4, minus 1, so 3. Unit and equipment lists need a width of at least 280, because a
		// pageCol of 0 is later used as a modulo divisor.
		final int pageCol = (int) (availableWidth / cellWidth) - 1;
			
		if (items == null || items.length <= 0) {
			center();		
			add(Game.uiController.createNormalLabel(Game.tModel.empty));
		} else {
			// Hero cards are centered in a single row. The other kinds are top-aligned in a grid
			// that wraps.
			switch (kind) {
			case Hero:
				center();
				break;
			default:
				top();
				break;
			}
			int i = 0;
			for (final CommonEntry entry : items) {
				
				// Relies on each entry's lid being the same string used as the catalog item key in
				// loadItems.
				final ShopItem shopItem = entryByKey.get(entry.lid);

				Table b = Game.uiController.createTable().top().left();
				TextButton w;
							
				switch (kind) {
				case Hero:					
					final Hero heroType = (Hero) entry;					
					final HeroDetails d = heroType.loadDetails();
					
					b.add(Game.uiController.createNormalLabel(heroType.name, 1)).width(250).bottom();
										
					b.row();
					ComponentCollectingPrototype cp = resources.getResourceTyped(heroType.effectEntity, ComponentCollectingPrototype.class);
					// Spans one column per skill so the preview sits above the whole skill row.
					b.add(new PrototypeStack(cp))
						.size(250, 185)
						.colspan(d.skills.length)
						.spaceBottom(20);
					
					b.row();
					Table skillRing = Game.uiController.createTable();
					{
						final Skill[] skills = d.skills;
						for (int j = 0; j < skills.length; ++j) {
							final Skill skill = skills[j];
							final ContentButtonStack its = Game.uiController.createSlotTable(resources, skill, null);							
							skillRing.add(its).size(52F).expandX().fill();
							its.getButton().addListener(new ChangeListener() {								
								@Override
								public void changed(ChangeEvent event, Actor actor) {
									Game.sceneManager.pushScene(												
										DetailsScene
											.forViewType(ItemKind2.Skill)
											.showSkill(skills, skill, 0, null, null, false)											
									);
								}								
							});
							trackActor(its.getButton());
						}												
					}
					b.add(skillRing).expandX().fill().bottom();
					
					b.row();
										
					Table btnTable = Game.uiController.createTable();
					
					int gemPrice;
					int goldPrice;
					
					// The discount is a percentage taken off both prices
					float discount = discountByKey.get(heroType.lid);
					// A discount of 20 gives ratio 0.8, so 50 gems becomes 40 and 125 gold becomes
					// 100, each rounded to the nearest int.
					if (discount != 0) {
						float ratio = 1F - (discount / 100F);
						gemPrice =
							MathUtils.round(d.price.gems.reveal() * ratio);
						goldPrice =
							MathUtils.round(d.price.gold.reveal() * ratio);
						Stack discountPrice = new Stack();
						// The crossed-out old price shows the gold price when the hero costs no
						// gems, and the gem price otherwise.
						discountPrice.add(Game.uiController.createNormalLabel(d.price.gems.reveal() == 0 ? 
							Integer.toString(d.price.gold.reveal()):	
							Integer.toString(d.price.gems.reveal())
							));
						discountPrice.add(new Image(textureSource.getResourceTyped(
								Game.services.shopXLine, 
								TextureRegion.class)));
						Container<Stack> container = new Container<Stack>();
						container.setActor(discountPrice);
						container.setBackground(new TextureRegionDrawable(
								textureSource.getResourceTyped(
									Game.services.shopOldPrice,
									TextureRegion.class)));
						btnTable.add(container)
							.right().height(50);
					} else {
						gemPrice = d.price.gems.reveal();
						goldPrice = d.price.gold.reveal();
					}
									
					final TextButton btn;
					// Only an unlocked item gets a ValueButton, and only a ValueButton later gets
					// the purchase listener.
					if (GameDataUtils.checkUnlockConditions(shopItem.conditionToUse)) {
						btn = new ValueButton("",  new PriceData(goldPrice, gemPrice));					
					} else {
						btn = Game.uiController.createTextButton(Game.tModel.locked);						
						addLockedHint(btn, shopItem.conditionToUse);
					}
									
					btnTable.add(btn).right().expandX().fill();
					
					
					Button.ButtonStyle style = new Button.ButtonStyle(
							new NinePatchDrawable(new NinePatch(
								textureSource.getResourceTyped(
									Game.services.shopBtnDetailOff,
									TextureRegion.class), 2, 2, 2, 2)),
							new NinePatchDrawable(new NinePatch(
								textureSource.getResourceTyped(
									Game.services.shopBtnDetailOn,
									TextureRegion.class), 2, 2, 2, 2)),
							null);										
					Actor switchButton = Game.uiController.createButton(style);
					btnTable.add(switchButton)
						.right().size(50F);

					switchButton.addListener(new ChangeListener() {
						
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							Game.sceneManager.pushScene(												
								DetailsScene
									.forViewType(ItemKind2.Hero)									
									.showHero(heroType, null, null, false, false, 0)											
							);
						}
						
					});
					trackActor(switchButton);
					b.add(btnTable).bottom().expandX().fill();
					b.setBackground(new TextureRegionDrawable(textureSource
							.getResourceTyped(Game.services.shopHeroBorder, TextureRegion.class)));
					b.bottom();
					// The card's buy button, which is checked below to decide whether a purchase
					// listener is attached.
					w = btn;
					break;

				case Unit:
					final UnitData u = (UnitData) entry;
					
					Label bt = Game.uiController.createNormalLabel(u.name, 1);
					bt.setWrap(true);
					b.add(bt).fill().width(150F);
					b.row();
					ContentButtonStack ul = Game.uiController.createSlotTable(resources, u, null);					
					b.add(ul).size(100F, 100F);
					// The empty expanding row pushes the price button to the bottom of the card.
					b.row().expand();
					b.row().spaceBottom(10F);
					ul.getButton().addListener(new ChangeListener() {
						
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							Game.sceneManager.pushScene(												
								DetailsScene
									.forViewType(ItemKind2.Unit)
									.showUnit(null, u, null, null, false, 0)
							);					
							AnalyticsLogger.logUnitView(u.lid);
						}
						
					});
					trackActor(ul.getButton());

					TextButton ub;
					
					if (GameDataUtils.checkUnlockConditions(shopItem.conditionToUse)) {
						// A portable unit is priced from its portable skill details rather than
						// its unit details.
						ub = new ValueButton("", u.portable ? 
							u.getPortableSkillDetails().price : 
							u.getDetails().price);
					} else {
						ub = Game.uiController.createTextButton(Game.tModel.locked);	
						addLockedHint(ub, shopItem.conditionToUse);
					}
					b.add(ub);
					w = ub;
					break;

				case Equip:
					final Equipment u2 = (Equipment) entry;
					u2.getDetails();
					u2.saveCache();
					
					Label b2t = Game.uiController.createNormalLabel(u2.name, 1);
					b2t.setWrap(true);
					b.add(b2t).fill().width(150F);
					b.row();
					
					ContentButtonStack u2l = Game.uiController.createSlotTable(resources, u2, null);					
					b.add(u2l).size(100F, 100F);
					u2l.getButton().addListener(new ChangeListener() {
						
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							Game.sceneManager.pushScene(												
								DetailsScene
									.forViewType(ItemKind2.Equip)
									.showEquip(null, u2, false, 0, null)
							);					
						}
						
					});
					trackActor(u2l.getButton());					
					b.row().expand();
					b.row().spaceBottom(10F);
					
							
					TextButton u2b;
					if (GameDataUtils.checkUnlockConditions(shopItem.conditionToUse)) {
						u2b = new ValueButton("", u2.getDetails().price);
					} else {
						u2b = Game.uiController.createTextButton(Game.tModel.locked);							
						addLockedHint(u2b, shopItem.conditionToUse);
					}
					b.add(u2b);
					w = u2b;
					break;					
				default:
					w = Game.uiController.createTextButton(Game.tModel.error);
					break;
				}

				// Locked buttons and the error button get no purchase handling.
				if (w instanceof ValueButton) {
					w.addListener(new ChangeListener() {
						public void changed(ChangeEvent event, Actor actor) {
							switch (kind) {
								case Hero:
									final Hero heroType = (Hero) entry;
									HeroDetails d = heroType.loadDetails();
									
									int heroGemPrice;
									int heroGoldPrice;
									
									// Recomputes the discounted price with the same formula used
									// for the label, so the player is charged the amount shown.
									float discount = discountByKey.get(heroType.lid);
									if (discount != 0) {
										float ratio = 1F - (discount / 100F);
										heroGemPrice =
											MathUtils.round(d.price.gems.reveal() * ratio);
										heroGoldPrice =
											MathUtils.round(d.price.gold.reveal() * ratio);										
									} else {
										heroGemPrice = d.price.gems.reveal();
										heroGoldPrice = d.price.gold.reveal();
									}
									
									
									// The hero is granted only when this returns true. Otherwise
									// the press has no effect.
									boolean buySuccess = CostUtils.canAffordGoldGems(
											heroGoldPrice, 
											heroGemPrice);									
									if (buySuccess) {
										RewardUtils.addHeroItem(heroType.lid);
										RewardUtils.logHeroItemSource(heroType.lid, "buyingame");
										
										// Refreshes before the reward scene is pushed, so the
										// newly owned hero's card is already gone from the grid.
										refresh();										
										
										Game.sceneManager.pushScene(new RewardEffectScene(heroType));
										if (Game.sessionApi.enableGameServices) {
											Game.sessionApi.getGameServicesHelper().unlockAchievement(Game.sessionApi.ACH_BUY_HERO);
										}
									}
									break;
								case Unit:
									UnitData u = (UnitData) entry;
									AnalyticsLogger.logUnitBuyAttempt(u.lid);
									buySuccess = CostUtils.canAffordPrice(u.portable ? 
										u.getPortableSkillDetails().price : 
										u.getDetails().price);
									if (buySuccess) {
										RewardUtils.addUnitItem(u.lid);
										
										refresh();
										
										Game.sceneManager.pushScene(new RewardEffectScene(u));
										AnalyticsLogger.logUnitBuy(u.lid);
									}									
									break;
								case Equip:
									Equipment u2 = (Equipment) entry;
									u2.getDetails();
									u2.saveCache();
									buySuccess = CostUtils.canAffordPrice(u2.getDetails().price);
									if (buySuccess) {
										RewardUtils.addEquipmentItem(u2.lid);
										RewardUtils.logEquipmentSource(u2.lid, "buyingame");
										
										// Equipment stays in the list after purchase, so the
										// rebuilt grid still shows it.
										refresh();
										
									}
									break;									
							}							
						}
					});
					trackActor(w);
				}
				
				Cell<Table> cell = add(b).
					bottom().left().pad(2);
				
				if (kind == ItemType.Hero) {
					cell.spaceLeft(25);
				}
				
				i++;
				// Starts a new row after every pageCol cards. Hero cards never wrap and stay in
				// one row.
				if (i % pageCol == 0 && kind != ItemType.Hero) {
					row();
				}
				
				// The requested entry gets focus only once
				if (highlightKey != null && highlightKey.equals(entry.lid)) {
					new ActorFocusGroup(stage, b, false);
					highlightKey = null;
					stage = null;
				}
				
			}
		}
		this.pad(10);
		
		return this;
	}
	
}
