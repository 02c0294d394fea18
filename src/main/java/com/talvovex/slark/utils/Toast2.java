/*
 * Static UI helpers that read and drive the global Game state. Message dialogs are pushed through
 * Game.sceneManager, and short toasts go to the HUD header bar. Selection callbacks for grids open
 * detail, inventory or list scenes for the chosen entry. Other helpers build viewports, time
 * button disabling through scene2d actions, route text fields to the platform's text input, format
 * durations, and tidy actor trees. The only shared state is one event-consuming listener; every
 * other method works only on its arguments and Game's fields.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.AlignedLabel;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.scenes.CosmeticDetailsScene;
import com.talvovex.slark.scenes.DetailsScene;
import com.talvovex.slark.scenes.EquipmentListScene;
import com.talvovex.slark.scenes.InventoryScene;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.uinew.UnitGrid.SelectCallback;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.concurrent.TimeUnit;

public class Toast2 {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Toast2() {
	}

	/**
	 * Also used as the disable time in disableButtonBriefly.
	 */
	private static final float TOAST_SHORT_SECONDS = 3;
	private static final float TOAST_LONG_SECONDS = 5;
	private static final float TABLET_SIZE_INCHES = 2.211f;
	private static final float FADE_OUT_SECONDS = 0.2f;


	/**
	 * One shared instance is added to every actor passed to makeTouchBlocker; returning true marks
	 * each event it sees as handled.
	 */
	private static EventListener CONSUME_EVENTS_LISTENER = new EventListener() {
		@Override
		public boolean handle(Event event) {
			return true;
		}
	};

	/**
	 * Every showMessage variant ends in showMessageWithButton, filling the missing pieces with
	 * null or 0.
	 */
	public static void showMessage(String title, String message, float time) {
		Toast2.showMessageWithDuration(title, message, null, time);

	}

	public static void showMessageSimple(String title, String message) {
		Toast2.showMessageWithDuration(title, message, null, 0);
	}


	public static void showMessageWithCallback(String title, String message, Runnable callback) {
		Toast2.showMessageWithDuration(title, message, callback, 0);
	}

	public static void showMessageWithDuration(String title, String message, final Runnable callback, float time) {
		Toast2.showMessageWithButton(title, message, callback, time, null);
	}

	public static void showMessageWithButton(String title, String message, final Runnable callback, float time, String btnText) {
		// The time value goes unchanged to pushSceneAfter; the simple and callback variants pass 0
		// there.
		Game.sceneManager.pushSceneAfter(new MessageDialogScene(title, message, callback, btnText), time);
	}

	public static void showToast(String message) {
		// Messages longer than 60 characters stay up longer: 60 characters gives 3 seconds, 61
		// gives 5.
		float timeInSeconds = TOAST_SHORT_SECONDS;
		if (message.length() > 60)
			timeInSeconds = TOAST_LONG_SECONDS;
		Game.hudView.headerBar.show(message, timeInSeconds);
	}

	public static void showFormattedToast(Object... objects) {
		// TextFormat.join concatenates the objects into one message, which is then timed like any
		// other toast.
		Toast2.showToast(TextFormat.join(objects));
	}

	public static SelectCallback<Skill> createSkillSelectListener(final Skill[] list, final int level, final UpgradeData upgradeData, final Equipment[] equips, final boolean locked) {
		return new SelectCallback<Skill>() {
			@Override
			public void onSelect(int index, Skill data, boolean furtherAction) {
				// Any index is ignored; the whole list, level, upgrade data, equipment and lock
				// flag are handed on so the details scene has the same context.
				Game.sceneManager.pushScene(
						DetailsScene.forViewType(ItemKind2.Skill)
								.showSkill(list, data, level, upgradeData, equips, locked)
				);
			}
		};
	}

	public static SelectCallback<UnitData> createUnitSelectListener(final UnitData[] list, final UpgradeData upgradeData, final Equipment[] equips, final boolean inInventory) {
		return new SelectCallback<UnitData>() {
			@Override
			public void onSelect(int index, UnitData data, boolean furtherAction) {
				// Inside the inventory the index selects the slot, and the scene opens even when
				// data is null (an empty slot).
				if (inInventory) {
					InventoryScene inScene = InventoryScene.forMode(ItemKind2.Unit, index);
					Game.sceneManager.pushScene(inScene);
					// The scene is pushed before unlockSlotMenu is called on it, so the unlock
					// menu opens in the newly shown inventory. The reward sound and the analytics
					// event fire only on this further-action path.
					if (furtherAction) {
						Game.uiController.soundReward.play();
						inScene.unlockSlotMenu();
						AnalyticsLogger.logUnitSlotUnlockShown();
					}
					AnalyticsLogger.logUnitInventoryOpened();
				} else if (data != null) {
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Unit)
									.showUnit(list, data, upgradeData, equips, false, 0)
					);
				}
			}
		};
	}

	public static void resizeStage(Stage stage, int width, int height) {
		// Passing true re-centres the camera on the new viewport size.
		stage.getViewport().update(width, height, true);
	}

	public static Viewport createScreenViewport() {
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();

		// libGDX density is 1.0 at 160 dots per inch, so this gives the screen's physical dots per
		// inch.
		float ppi = 160 * Gdx.graphics.getDensity();
		float realWidthInchesX = width / ppi;
		float realHeightInchesY = height / ppi;


		// The larger of the two ratios makes sure that the world covers at least scaledWidth by
		// scaledHeight units on both axes.
		float minUnitsPerPixel = Math.max(
				(GameConfig.scaledWidth / width),
				(GameConfig.scaledHeight / height)
		);
		// Scales with the square root of screen height in inches relative to TABLET_SIZE_INCHES.
		// For a 1080-pixel-high screen at density 2 (320 dpi), the height is 3.375 inches, so the
		// factor is sqrt(3.375 / 2.211), about 1.24 times minUnitsPerPixel.
		float suggestUnitsPerPixel = (float) Math.sqrt(realHeightInchesY / TABLET_SIZE_INCHES) * minUnitsPerPixel;
		// Desktop uses a fixed suggestion of 1.0, and restricted sessions halve it. Both still
		// pass through the max below, so neither can drop under minUnitsPerPixel.
		if (Game.sessionApi.platform == Platform.Desktop)
			suggestUnitsPerPixel = 1.0f;
		else if (GameCommonUtil.isSessionRestricted())
			suggestUnitsPerPixel /= 2;

		float unitsPerPixel = Math.max(minUnitsPerPixel, suggestUnitsPerPixel);

		// Applied after the max, so the final world can be up to 5% below the scaled size.
		unitsPerPixel *= 0.95f;

		ScreenViewport result = new ScreenViewport();
		result.setUnitsPerPixel(unitsPerPixel);

		AppLog.debug("resolution  x: " + width);
		AppLog.debug("resolution y: " + height);
		AppLog.debug("ppi x: " + ppi);
		AppLog.debug("ppi y: " + ppi);
		AppLog.debug("density: " + (Gdx.graphics.getDensity()));
		AppLog.debug("real width: ", realWidthInchesX, "\"; height: ", realHeightInchesY, "\"");
		AppLog.debug("min units per pixel: ", minUnitsPerPixel);
		AppLog.debug("suggest units per pixel: ", suggestUnitsPerPixel);
		AppLog.debug("screen viewport's units per pixel: ", result.getUnitsPerPixel());

		return result;
	}

	public static Viewport createExtendViewport() {
		// ExtendViewport keeps at least this world size and extends one axis to match the screen's
		// aspect ratio.
		return new ExtendViewport(GameConfig.scaledWidth, GameConfig.scaledHeight);
	}

	public static SelectCallback<CommonEntry> createDefaultDetailListener() {
		return createDetailListener(null, null);
	}

	public static SelectCallback<CommonEntry> createDetailListener(final CommonEntry[] list, final int[] levels) {
		return createDetailListenerWithLevels(list, levels, 0);
	}

	public static SelectCallback<CommonEntry> createDetailListenerWithLevels(final CommonEntry[] list, final int[] levels, final int levelOffset) {
		return new SelectCallback<CommonEntry>() {
			@Override
			public void onSelect(int index, CommonEntry data, boolean furtherAction) {
				// The level is looked up at index + levelOffset and falls back to 0 when levels is
				// null or that position is past the end. For example, with 5 levels, index 3 and
				// offset 2, position 5 is out of range, so the level is 0.
				int level = levels != null && index + levelOffset < levels.length ? levels[index + levelOffset] : 0;
				if (data instanceof Hero) {
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Hero)
									.showHero((Hero) data, null, null, false, false, level)
					);
				} else if (data instanceof Skill) {
					// Skills always open at level 0 with no list context, whatever levels holds.
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Skill)
									.showSkill(null, (Skill) data, 0, null, null, false)
					);
				} else if (data instanceof UnitData) {
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Unit)
									.showUnit(null, (UnitData) data, null, null, false, level)
					);
				} else if (data instanceof Equipment) {
					// The sibling array is kept only when every list entry is Equipment. One entry
					// of another type discards it, and then levels is dropped as well, so the two
					// arrays are passed on as a matching pair or not at all.
					Equipment[] equips = list != null ? new Equipment[list.length] : null;

					if (list != null) {
						for (int i = 0, n = list.length; i < n; i++) {
							if (list[i] instanceof Equipment) {
								equips[i] = (Equipment) list[i];
							} else {
								equips = null;
								break;
							}
						}
					}

					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Equip)
									.showEquip(equips, (Equipment) data, false, level, equips != null ? levels : null)
					);
				} else if (data instanceof Cosmetic) {
					Game.sceneManager.pushScene(
							new CosmeticDetailsScene((Cosmetic) data)
					);
				}
			}
		};
	}

	/**
	 * Removes the badges that UiSkinFactory.createTextBadge and createCountBadge added to the
	 * group; they are the children named "badge".
	 */
	public static void clearBadges(Group group) {
		// The loop runs backwards because remove() shortens the children array; walking forward
		// would skip the child that shifts into the removed slot.
		for (int i = group.getChildren().size - 1; i >= 0; i--) {
			Actor child = group.getChildren().get(i);
			if ("badge".equals(child.getName())) {
				child.remove();
			}
		}
	}

	public static void disableButtonBriefly(final Button button) {
		disableButtonFor(button, TOAST_SHORT_SECONDS);
	}

	public static void disableButtonFor(final Button button, float seconds) {
		// A button that is already disabled is left alone, so repeated presses don't queue more
		// re-enable actions.
		if (!button.isDisabled()) {
			button.setDisabled(true);
			button.addAction(Actions.sequence(Actions.delay(seconds), Actions.run(new Runnable() {
				@Override
				public void run() {
					// Rechecked when the delay ends, since the state may have changed during the
					// wait.
					if (button.isDisabled()) {
						button.setDisabled(false);
					}
				}
			})));
		}
	}

	public static void hideKeyboard(TextField textField) {
		// Null fields and fields not attached to a stage are skipped; hideKeyboards relies on this
		// to pass arrays with null entries.
		if (textField != null && textField.getStage() != null) {
			textField.getOnscreenKeyboard().show(false);
			textField.getStage().setKeyboardFocus(null);
		}
	}

	public static void hideKeyboards(TextField... textField) {
		for (TextField tf : textField) {
			hideKeyboard(tf);
		}
	}

	public static void updateStageDebug(Stage stage) {
		// Only while GameConfig.debugStageOutlines. Debug outlines follow the right Ctrl key at each
		// call.
		if (GameConfig.debugStageOutlines) {
			if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
				stage.setDebugAll(true);
			} else {
				stage.setDebugAll(false);
			}
		}
	}

	public static void reenableButtonSoon(final Button button) {
		reenableButtonAfter(button, 0.5f);
	}

	public static void reenableButtonAfter(final Button button, float seconds) {
		// Schedules only when the button is currently disabled. Several calls can queue several
		// actions; each one re-checks the state and only ever enables.
		if (button.isDisabled()) {
			button.addAction(Actions.sequence(Actions.delay(seconds), Actions.run(new Runnable() {
				@Override
				public void run() {
					if (button.isDisabled()) {
						button.setDisabled(false);
					}
				}
			})));
		}
	}

	public static void showKeyboard(TextField textField) {
		// Focus is set before the keyboard is shown, so the focused field is the one receiving
		// input.
		Stage stage = textField.getStage();
		if (stage != null) {
			stage.setKeyboardFocus(textField);
			textField.getOnscreenKeyboard().show(true);
		}
	}

	/**
	 * 86400, 3600 and 60 seconds.
	 */
	private static final long SECONDS_PER_DAY = TimeUnit.DAYS.toSeconds(1);
	private static final long SECONDS_PER_HOUR = TimeUnit.HOURS.toSeconds(1);
	private static final long SECONDS_PER_MINUTE = TimeUnit.MINUTES.toSeconds(1);

	/**
	 * Clears and reuses the caller's builder. Each nonzero unit is written with its localized
	 * suffix, from largest to smallest. For example, 3725 seconds gives 1 hour, 2 minutes and 5
	 * seconds, while 3600 gives hours only.
	 */
	public static String formatDuration(com.badlogic.gdx.utils.StringBuilder str, long seconds) {
		long totalSeconds = seconds;

		long days = seconds / SECONDS_PER_DAY;
		seconds -= days * SECONDS_PER_DAY;

		long hours = seconds / SECONDS_PER_HOUR;
		seconds -= hours * SECONDS_PER_HOUR;

		long minutes = seconds / SECONDS_PER_MINUTE;
		seconds -= minutes * SECONDS_PER_MINUTE;

		str.setLength(0);

		if (days > 0) {
			str.append(days).append(Game.tModel.day_space);
		}

		if (hours > 0) {
			str.append(hours).append(Game.tModel.hour_space);
		}

		if (minutes > 0) {
			str.append(minutes).append(Game.tModel.minute_space);
		}
		// A total of zero or less still prints its seconds value, so the result is never empty.
		if (seconds > 0 || totalSeconds <= 0) {
			str.append(seconds).append(Game.tModel.second_space);
		}

		return str.toString();
	}

	public static ResourcePointer currentCampaignBackground() {
		String lastUnlockedLevel = Game.profile.campaignLastUnlockedLevel;
		// Every ten flow positions share a background: flowIndex 37 gives pattern 3. With no
		// unlocked level, the first background is used.
		int pattern = lastUnlockedLevel != null ? Game.dynamicData.getCampaignLevel(lastUnlockedLevel).flowIndex / 10 : 0;
		// Clamping keeps late levels on the last background instead of indexing past the array.
		pattern = MathUtils.clamp(pattern, 0, Game.services.campaignBackgrounds.length - 1);
		return Game.services.campaignBackgrounds[pattern];
	}

	public static void fadeOutAndRemove(Actor actor) {
		// removeActor runs only after the 0.2-second fade, because both are in one sequence.
		actor.addAction(Actions.sequence(Actions.fadeOut(FADE_OUT_SECONDS, Interpolation.pow2In), Actions.removeActor()));
	}

	public static void bindPasswordInput(final TextField textField, final String text, final Runnable callback) {
		bindTextInputWithMode(textField, text, true, callback);
	}

	public static void bindTextInput(final TextField textField, final String text, final Runnable callback) {
		bindTextInputWithMode(textField, text, false, callback);
	}

	/**
	 * Replaces the field's on-screen keyboard, so a show(true) request opens the platform
	 * text-input dialog through sessionApi instead. A show(false) request does nothing. The mode
	 * flag is true for password input.
	 */
	private static void bindTextInputWithMode(final TextField textField, final String text, final boolean mode, final Runnable callback) {
		textField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
			@Override
			public void show(boolean visible) {
				if (visible) {
					// Passes the field's current text, its message text and the given text to the
					// session API, with a listener that writes the result back to the field.
					Game.sessionApi.getTextInput(textField.getText(), textField.getMessageText(), text, new Input.TextInputListener() {
						@Override
						public void canceled() {
							// Both callbacks act only while the field is still on a stage, so a
							// field removed while the dialog was open is not touched.
							if (textField.getStage() != null) {
								// Cancelling empties the field and drops focus, and it does not
								// run the callback.
								textField.setText("");
								textField.getStage().setKeyboardFocus(null);
							}
						}

						@Override
						public void input(String text) {
							if (textField.getStage() != null) {
								textField.setText(text);
								// Focus is cleared before the callback runs, so the callback sees
								// the field already unfocused.
								Toast2.hideKeyboard(textField);
								if (callback != null) {
									callback.run();
								}
							}
						}
					}, mode);
				}
			}
		});
	}

	public static void setCullingAreaRecursive(Group group, float x, float y, float width, float height) {
		// The group's existing Rectangle is reused when it has one; a new one is made only on the
		// first call.
		Rectangle ca = group.getCullingArea();
		if (ca == null) {
			ca = new Rectangle();
		}
		ca.set(x, y, width, height);
		group.setCullingArea(ca);
		Array<Actor> children = group.getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor child = children.get(i);
			if (child instanceof Group) {
				// The area is shifted by each child's position into the child's own coordinates,
				// and nested groups are handled recursively. Actors that are not groups get no
				// culling area.
				setCullingAreaRecursive((Group) child, x - child.getX(), y - child.getY(), width, height);
			}
		}
	}

	// Removes every AlignedLabel child, one per call; returns whether any was removed.
	public static boolean removeFirstMatchingChild(Group group) {
		// Removes only the first match and then recurses. The recursion depth equals the number of
		// matching children.
		boolean removed = false;
		Array<Actor> children = group.getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor child = children.get(i);
			if (child instanceof AlignedLabel) {
				child.remove();
				removed = true;
				break;
			}
		}
		if (removed) {
			removeFirstMatchingChild(group);
			return true;
		}
		return false;
	}

	public static void makeTouchBlocker(Actor actor) {
		// The actor must be touchable to receive events, and the listener then consumes every
		// event it gets.
		actor.setTouchable(Touchable.enabled);
		actor.addListener(CONSUME_EVENTS_LISTENER);
	}

	/**
	 * Same branching as the detail listener, but without list context. Skills still open at level
	 * 0 whatever level is passed.
	 */
	public static void showDetailForItem(CommonEntry data, int level) {
		if (data instanceof Hero) {
			Game.sceneManager.pushScene(
					DetailsScene.forViewType(ItemKind2.Hero)
							.showHero((Hero) data, null, null, false, false, level)
			);
		} else if (data instanceof Skill) {
			Game.sceneManager.pushScene(
					DetailsScene.forViewType(ItemKind2.Skill)
							.showSkill(null, (Skill) data, 0, null, null, false)
			);
		} else if (data instanceof UnitData) {
			Game.sceneManager.pushScene(
					DetailsScene.forViewType(ItemKind2.Unit)
							.showUnit(null, (UnitData) data, null, null, false, level)
			);
		} else if (data instanceof Equipment) {
			Game.sceneManager.pushScene(
					DetailsScene.forViewType(ItemKind2.Equip)
							.showEquip(null, (Equipment) data, false, level, null)
			);
		} else if (data instanceof Cosmetic) {
			Game.sceneManager.pushScene(
					new CosmeticDetailsScene((Cosmetic) data)
			);
		}
	}

	public static SelectCallback<Equipment> createEquipSelectListener(final Equipment[] list, final boolean inInventory) {
		return new SelectCallback<Equipment>() {
			@Override
			public void onSelect(int index, Equipment data, boolean furtherAction) {
				// Works like the unit listener, but without the unlock-shown analytics event.
				if (inInventory) {
					InventoryScene inScene = InventoryScene.forMode(
							ItemKind2.Equip, index);
					Game.sceneManager.pushScene(inScene);
					if (furtherAction) {
						Game.uiController.soundReward.play();
						inScene.unlockSlotMenu();
					}
					AnalyticsLogger.logEquipInventoryOpened();
				} else if (data != null) {
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(ItemKind2.Equip)
									.showEquip(list, data, false, 0, null)
					);
				}
			}
		};
	}

	public static SelectCallback<Equipment> createEquipPageListener(final Equipment[] list) {
		return new SelectCallback<Equipment>() {
			@Override
			public void onSelect(int index, Equipment data, boolean furtherAction) {
				// Both data and list are ignored; only the index is passed to the list scene.
				EquipmentListScene showEquipList = new EquipmentListScene(index);
				Game.sceneManager.pushScene(showEquipList);
			}
		};
	}

	/**
	 * Disables the button for half a second after each press, so a second press that comes too
	 * fast is ignored.
	 */
	public static void disableIfPressedTooFast(final Button button) {
		// ChangeListener fires on each click, and disableButtonFor ignores clicks that arrive
		// while the button is still disabled.
		button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				disableButtonFor(button, 0.5f);
			}
		});
	}
}
