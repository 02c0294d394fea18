package com.talvovex.slark.features.cardgame.data.models;

/**
 * Mission texts: the kind of count a mission checks.
 */
public class MissionsText {

	/** What a mission counts: an action, or for Trophy the campaign trophies. */
	public enum MissionType {
		CollectCard(ActionType.CollectCard), ModifyDeck(ActionType.ModifyDeck), OpenPack(ActionType.OpenPack),
		PlayBattle(ActionType.PlayBattle), WinBattle(ActionType.WinBattle), Trophy(null);

		private final ActionType actionType;

		MissionType(ActionType actionType) {
			this.actionType = actionType;
		}

		public ActionType getActionType() {
			return actionType;
		}
	}
}
