/*
 * Builds a tabbed panel: a strip of tab buttons (content) paired with a PageSwitcher (selector)
 * that shows one page actor at a time. Each addButton call adds a page and a button, joins the
 * button to a ButtonGroup and records it in buttonsByItem, so a checked button shows its page and
 * page-based selection methods check the matching button in turn. The TabType picks the layout and
 * button style: Academy puts a scrollable button column of width 130 to the left of the pages, and
 * the other types put the button row above them. An optional FocusNavigator gets every button
 * registered at the time it is added.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.jarvis.ui.element.PageSwitcher.Page;
import com.talvovex.jarvis.ui.element.PageSwitcher.PageListener;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;

import java.util.ArrayList;
import java.util.HashMap;

public class TabPanel extends Table {

	public enum TabType {
		Normal, Shop, Pvp, Academy
	}

	protected PageSwitcher selector;
	protected Table content;
	protected ButtonGroup<Button> buttonGroup;
	protected TabType tabType;
	private TextButtonStyle buttonStyle;
	private FocusNavigator navigator;
	/**
	 * Links each page to its tab button; setButtonText, getButton and the selection methods look
	 * buttons up through it.
	 */
	private HashMap<Page, TextButton> buttonsByItem;

	public TabPanel(TabType type) {
		this(type, null);
	}

	public TabPanel(TabType type, FocusNavigator navigator) {
		this.tabType = type;
		this.navigator = navigator;
		this.buttonsByItem = new HashMap<>();
		build();
	}

	/**
	 * Checking the button lets the ButtonGroup uncheck the others and fires its change listener,
	 * which shows the same page again. A page with no button is silently ignored.
	 */
	private void selectButton(Page item) {
		TextButton button = this.buttonsByItem.get(item);
		if (button != null) {
			button.setChecked(true);
			if (this.navigator != null) {
				this.navigator.focusActor(button);
			}
		}
	}

	private void build() {
		selector = new PageSwitcher();

		content = Game.uiController.createTable();
		content.top().left();

		buttonGroup = new ButtonGroup<Button>();

		AutoScrollPane pane = Game.uiController.createFadeScrollPane(true, content);
		pane.setScrollingDisabled(true, false);

		// Only Academy wraps the buttons in the vertical scroll pane; the other types place the
		// button table directly and let it stretch across.
		Cell<?> cell = this.add((tabType == TabType.Academy) ? pane : content).fill();
		if (tabType != TabType.Academy) {
			cell.expandX();
		}

		if (tabType == TabType.Academy) {
			cell.pad(0, 5, 0, 20).width(130).top().left();
		} else {
			this.row();
		}

		// Shop also gets a 5-pixel-high background strip between the buttons and the pages.
		// Normal, Shop, Pvp and Academy each use their own button style.
		switch (tabType) {
			case Normal:
				buttonStyle = Game.uiController.buttonStyleMain;
				break;
			case Shop:
				Table table2 = Game.uiController.createTable();
				this.add(table2).expandX().fill().height(5);
				table2.setBackground(Game.uiController.getDrawableTabK());
				this.row();
				buttonStyle = Game.uiController.buttonStyleGold;
				break;
			case Pvp:
				cell.expandX().fill();
				buttonStyle = Game.uiController.buttonStyleChecked;
				break;
			case Academy:
				buttonStyle = Game.uiController.buttonStyleGold;
				break;
		}

		this.add(selector).expand().fill();
	}

	public void addToContent(Actor actor) {
		content.add(actor);
	}

	public Button addButton(final String key, Actor pageActor) {
		return addButtonWithIcon(key, null, pageActor);
	}

	public Button addButtonWithIcon(final String key, Drawable icon, Actor pageActor) {
		Page item = selector.addPage(key, pageActor);
		TextButton button = Game.uiController.createTextButtonLarge(key);
		button.setStyle(buttonStyle);
		if (icon != null) {
			button.clearChildren();
			button.add(new Image(icon));
		}

		Cell<?> cell = content.add(button);

		if (tabType == TabType.Academy) {
			cell.spaceTop(5).expandX().fill().row();
		} else {
			cell.spaceLeft(5);
		}

		// In Shop, text buttons get at least 150 pixels of width, icon buttons keep their natural
		// size, and Pvp buttons share the row equally.
		if (tabType == TabType.Shop) {
			if (icon == null) cell.minWidth(150);
		} else if (tabType == TabType.Pvp) {
			cell.expandX().fill();
		}

		buttonGroup.add(button);
		// The page is shown only on the transition to checked, so the uncheck event that the
		// ButtonGroup fires for the previous button changes nothing.
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (actor instanceof Button) {
					Button button = (Button) actor;
					if (button.isChecked()) {
						selector.showPage(key);
					}
				}
			}
		});

		// Buttons added before setNavigator are not registered afterwards, because only buttons
		// added while a navigator is present are registered.
		registerActor(button);

		this.buttonsByItem.put(item, button);
		return button;
	}

	public void registerActor(Actor actor) {
		if (navigator == null) {
			return;
		}
		navigator.addFocusable(actor);
	}

	public Page getSelected() {
		return selector.getCurrentPage();
	}

	public ArrayList<Page> getKeys() {
		return selector.getPages();
	}

	public Button getButton(String key) {
		Page item = selector.findPage(key);
		Button button = buttonsByItem.get(item);
		return button;
	}

	public Button getSelectedButton() {
		Page current = this.getSelected();
		Button button = buttonsByItem.get(current);
		return button;
	}

	public Table getContent() {
		return content;
	}

	public int getCount() {
		return selector.getPageCount();
	}

	/**
	 * Moves the switcher back one page and checks that page's button, so what this reaches depends
	 * on PageSwitcher.previous.
	 */
	public void resetSelection() {
		this.selector.previous();
		Page item = selector.getCurrentPage();
		this.selectButton(item);
	}

	public void selectNext() {
		this.selector.next();
		Page item = selector.getCurrentPage();
		this.selectButton(item);
	}

	/**
	 * Swaps the actor of an existing page without adding or changing its button.
	 */
	public void addItem(final String key, Actor pageActor) {
		this.selector.replacePage(key, pageActor);
	}

	public void setPageListener(PageListener pageListener) {
		selector.setListener(pageListener);
	}

	public void setNavigator(FocusNavigator navigator) {
		this.navigator = navigator;
	}

	/**
	 * Returns false when the page or its button is missing. The cast holds because
	 * addButtonWithIcon only ever stores TextButtons.
	 */
	public boolean setButtonText(String pageName, String text) {
		Page item = selector.findPage(pageName);
		if (item != null) {
			Button button = this.buttonsByItem.get(item);
			if (button != null) {
				((TextButton) button).setText(text);
				return true;
			}
		}
		return false;
	}

	/**
	 * The force flag is passed straight to forceShowPageAt, and the page it returns is the one
	 * whose button gets checked.
	 */
	public void selectIndex(int index, boolean force) {
		Page item = selector.forceShowPageAt(index, force);
		this.selectButton(item);
	}

	public void selectKey(String id) {
		Page item = selector.showPage(id);
		this.selectButton(item);
	}

}
