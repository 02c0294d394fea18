/*
 * Hosts the auction bid list: a header row with a next-session timer label and a refresh button,
 * above a vertically scrolling column of AuctionBidItemPanel rows. setStyles must run before
 * setItems, because each row copies the three style fields when it is built, and the listener is
 * likewise copied into rows only at rebuild time. setItems stores the array and rebuilds every
 * row, swapping the old rows' buttons out of the focus navigator and the shared ButtonGroup.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;

public class AuctionBidListPanel extends Table {

	private ResourceBag resources;
	private Table listTable;
	/**
	 * Null until setItems is called; rebuild does nothing while it is null.
	 */
	private AuctionHouseBidItem items[];
	public AuctionBidItemPanel.BidSelectListener listener;
	/**
	 * Holds the current rows' buttons; rebuild reads it to find which buttons to drop from the
	 * navigator.
	 */
	private ButtonGroup<Button> buttonGroup;
	ButtonStyle leadingStyle;
	ButtonStyle outbidStyle;
	ButtonStyle defaultStyle;
	FocusNavigator navigator;
	public TimerLabel nextSessionLabel;
	public Button refreshButton;
	private TimerLabel refreshLabel;

	public AuctionBidListPanel(ResourceBag resources, Drawable background, FocusNavigator navigator, final Runnable onRefresh) {
		this.navigator = navigator;
		buttonGroup = new ButtonGroup<>();
        nextSessionLabel = new TimerLabel("Next session start in ");
        refreshButton = Game.uiController.createButtonMain();
        refreshLabel = new TimerLabel("");
        refreshButton.add(refreshLabel);
        refreshLabel.setText(Game.tModel.refresh);
        refreshButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (onRefresh != null) {
					onRefresh.run();
				}
				// The button stays disabled until the label's countdown ends and the finish
				// listener below re-enables it, which spaces out refresh requests.
				refreshLabel.reset(10);
				refreshButton.setDisabled(true);
			}
		});
        this.navigator.addFocusable(refreshButton);
        refreshLabel.setFinishListener(new Runnable() {
			@Override
			public void run() {
				refreshLabel.setText(Game.tModel.refresh);
				refreshButton.setDisabled(false);
			}
		});

		this.resources = resources;
		Table leftControl = new Table();
		leftControl.setBackground(background);
		leftControl.pad(15);
		listTable = new Table();
		ScrollPane scrl = Game.uiController.createFadeScrollPane(false, listTable);
		// Only vertical scrolling is allowed; the header's two cells sit above the list, which
		// spans both columns.
		scrl.setScrollingDisabled(true, false);
		leftControl.add(nextSessionLabel).expandX();
		leftControl.add(refreshButton).width(150).fill().row();
		leftControl.add(scrl).colspan(2).expand().fill();
		this.add(leftControl).expand().fill();
	}

	private void rebuild(AuctionHouseBidItem currentSelectedBidItem) {
		if (items != null) {
			listTable.clearChildren();
			// The old rows' buttons leave the navigator along with their rows.
			for (Button button : buttonGroup.getButtons())
				navigator.removeFocusable(button);
			// Cleared only after its buttons were removed from the navigator; clearing first would
			// leave the old buttons registered.
			buttonGroup.clear();
			for (AuctionHouseBidItem item : items) {
				// Each row is built in its own try, so one failing lot does not stop the rest.
				try {
					AuctionBidItemPanel pv = new AuctionBidItemPanel(resources, defaultStyle, leadingStyle, outbidStyle, navigator);
					pv.listener = listener;
					pv.update(item, currentSelectedBidItem);
					pv.addToGroup(buttonGroup);
					listTable.add(pv).expandX().fillX().row();
				} catch (Exception ex) {
					// an item that fails to build is left out of the list
				}
			}
		}
	}

	public void setItems(AuctionHouseBidItem items[], AuctionHouseBidItem currentSelectedBidItem) {
		this.items = items;
		rebuild(currentSelectedBidItem);
	}

	/**
	 * Up and down use the same drawable; only the checked drawable differs. Rows already built
	 * keep their old styles until the next setItems.
	 */
	public void setStyles(Drawable buttonUp,
			Drawable buttonChecked,
			Drawable leadingUp,
			Drawable leadingChecked,
			Drawable outbidUp,
			Drawable outbidChecked) {
		defaultStyle = new ButtonStyle(buttonUp, buttonUp, buttonChecked);
		outbidStyle = new ButtonStyle(outbidUp, outbidUp, outbidChecked);
		leadingStyle = new ButtonStyle(leadingUp, leadingUp, leadingChecked);
	}

}
