/*
 * Shows one opponent as a vertical card: rank, name, defense mode, hourly income and an Attack
 * button. setOpponent fills the labels from the opponent record and keeps it, and the Attack
 * button hands that kept record to the listener given at construction.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp.NwOpponentDetailsHttp;

public class OpponentPanel extends Table {

	public interface AttackListener<T> {
		public void onAttack(T description);
	}

	private ResourceBag resources2;
	private Label nameLabel;
	private Label rankLabel;
	private Label modeLabel;
	private Button attackButton;
	private LabelledTable incomeLabel;

	/**
	 * Null until setOpponent runs; an attack before then passes null to the listener.
	 */
	private NwOpponentDetailsHttp opponent = null;
	private ResourceBag resources;
	/**
	 * Called on every Attack click without a null check, so it must be non-null once the button
	 * can be pressed.
	 */
	AttackListener<NwOpponentDetailsHttp> attackListener;

	public OpponentPanel(ResourceBag resources, AttackListener attackListener, FocusNavigator focusNavigator) {
		this.nameLabel = Game.uiController.createEmptyLabel();
		this.rankLabel = Game.uiController.createEmptyLabel();
		this.modeLabel = Game.uiController.createEmptyLabel();
		this.attackButton = Game.uiController.createTextButton("Attack");
		this.incomeLabel = Game.uiController.createCupLabel(0);

		this.resources = resources;
		this.attackListener = attackListener;

		attackButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				OpponentPanel.this.attackListener.onAttack(opponent);
			}
		});

		focusNavigator.addFocusable(attackButton);

		rankLabel.setColor(Color.GREEN);

		// Row with a rank caption followed by the green rank value.
		Table hDamage = Game.uiController.createTable();
		hDamage.add(Game.uiController.createNormalLabel(Game.tModel.rank)).space(10);
		hDamage.add(rankLabel);

		add(hDamage).expandX().row();
		add(nameLabel).expandX().row();
		add(modeLabel).expand().row();

		Table hIncome = Game.uiController.createTable();
		// The Income caption spans both columns above the value and its per-hour suffix.
		hIncome.add(Game.uiController.createNormalLabel("Income")).colspan(2).row();
		hIncome.add(incomeLabel).space(5);
		hIncome.add(Game.uiController.createNormalLabel("/h")).space(5);

		add(hIncome).expand().row();
		add(attackButton).expandX().row();
	}

	/**
	 * A missing details object is replaced on the passed record itself, so later readers of that
	 * record see it too. defenseMode 0 shows 3 vs 3 and any other value shows 5 vs 5.
	 */
	public void setOpponent(NwOpponentDetailsHttp opponent) {
		this.opponent = opponent;
		if (opponent.details == null) {
			opponent.details = new NwUserData();
		}

		modeLabel.setText(opponent.details.defenseMode == 0 ? "3 vs 3" : "5 vs 5");
		// place and point_gain_per_hour are shown with any fraction dropped by intValue.
		rankLabel.setText(TextFormat.format(opponent.place.intValue()));
		nameLabel.setText(opponent.user_name);
		incomeLabel.setText(TextFormat.format(opponent.point_gain_per_hour.intValue()));
	}
}
