/*
 * Shows the mission rewards from MissionData as a table of rows. Each row holds a title, a
 * progress count, a reward pack with a tick overlay, and a claim button. Progress, claimed state
 * and the claim action all come from the three public callbacks, which must be assigned before
 * populateList, Refresh or Rearrange runs. populateList builds the rows but only stores them;
 * Rearrange is what places them in the table, sorted by state, with separators between them. A
 * click on claim runs ClaimRewardRunnable and then re-reads state for that row only.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.MissionData;
import com.talvovex.slark.features.cardgame.data.models.MissionsText;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;

import java.util.ArrayList;

public class CardRewardList extends Table {

    public RunnableWithArg<Integer> ClaimRewardRunnable;
    public RunnableWithReturn<Integer, Boolean> IsClaimedFunc;
    public RunnableWithReturn<MissionsText.MissionType, Integer> GetActionLogFunc;

    private class RewardRow extends Table {

        private Label titleLabel;
        private Label progressLabel;
        private TextButton claimButton;
        private Image tickImage;

        private RunnableWithArg<Integer> claimCallback;
        private MissionData.MissionEntry rewardData;
        /**
         * The row's position in missionData.list, used as its id both for claiming and for the
         * claimed lookup.
         */
        private final SecureInt protectedIndex;

        public RewardRow(MissionData.MissionEntry rewardData, int index) {
            this.rewardData = rewardData;
            this.protectedIndex = new SecureInt(index);
        }

        public void Refresh(int actionLogAmount, boolean isClaimReady, boolean claimed) {
            // Progress is capped at the requirement. Example: logged 7, required 5 shows "5/5".
            progressLabel.setText(TextFormat.join(Math.min(actionLogAmount, rewardData.Requirement.reveal()), '/', rewardData.Requirement.reveal()));
            // Enabled only when the requirement is met and the reward is not yet claimed.
            claimButton.setDisabled(!isClaimReady || claimed);
            claimButton.setText(claimed ? Game.tModel.claimed : Game.tModel.claim);
            tickImage.setVisible(claimed);
        }

        public RewardRow setup(CardViewHelper.CardDrawableContainer cardViewDrawables) {
            // Builds the display title from the enum constant's name by stripping digits, then
            // inserting a space between any character and a following capital. Example: a name
            // like "WinGame2" becomes "WinGame", then "Win Game".
            final String name = rewardData.Type.name().replaceAll("\\d+", "").replaceAll("(.)([A-Z])", "$1 $2");
            titleLabel = Game.uiController.createLabelStroke(name);
            titleLabel.setColor(Color.WHITE);

            progressLabel = Game.uiController.createLabelStroke("");
            progressLabel.setColor(Color.WHITE);

            claimButton = Game.uiController.cardGameUi.createTextButton(Game.tModel.claim);
            claimButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // claimCallback is assigned by populateList right after setup, so clicks route
                    // through onClaim with this row's index.
                    claimCallback.run(protectedIndex.reveal());
                }
            });

            Table nameAndProgGroup = new Table();
            nameAndProgGroup.add(titleLabel).fill().space(5);
            nameAndProgGroup.add(progressLabel).expand().fill().row();

            RewardPackView rewardPack = new RewardPackView(rewardData.Reward, cardViewDrawables);
            rewardPack.setup();

            tickImage = new Image(Game.uiController.cardGameUi.green_tick_drawable, Scaling.fit);
            Container<Image> tickContainer = new Container<Image>(tickImage);
            tickContainer.size(64);
            tickContainer.center();

            // The tick is stacked over the reward pack so a claimed row shows it on top of the
            // pack image.
            Stack overlappedRewardPackStack = new Stack();
            overlappedRewardPackStack.add(rewardPack);
            overlappedRewardPackStack.add(tickContainer);

            add(nameAndProgGroup).space(5).expandX().fill();
            add(overlappedRewardPackStack).size(90).spaceRight(30);
            add(claimButton).size(120, 60).fill();

            return this;
        }
    }

    private MissionData missionData;

    private CardViewHelper.CardDrawableContainer cardViewDrawables;

    private final ArrayList<RewardRow> rows = new ArrayList<RewardRow>();

    private final ArrayList<RewardRow> sortedRows = new ArrayList<RewardRow>();

    private ResourceBag resourceManager;

    public CardRewardList(MissionData missionData) {
        this.missionData = missionData;
    }

    private void addRow(Table row) {
        // The width is taken from this list's width at the moment of adding. A later resize does
        // not change existing rows until Rearrange rebuilds them.
        add(row).height(100).space(5).width(this.getWidth()).row();
    }

    private void addSeparator() {
        add(new Image(Game.uiController.cardGameUi.separatorDrawable)).row();
    }

    /**
     * Only this row's labels and button change here; its position in the list stays the same until
     * Rearrange is called.
     */
    private void onClaim(RewardRow row, Integer externalId) {
        ClaimRewardRunnable.run(externalId);
        refreshRow(row);
    }

    private void refreshRow(RewardRow row) {
        int actionLogAmount = GetActionLogFunc.run(row.rewardData.Type);
        boolean isClaimed = IsClaimedFunc.run(row.protectedIndex.reveal());
        // Ready once the logged amount reaches the requirement; a requirement of 0 is ready at
        // once.
        boolean isClaimReady = actionLogAmount >= row.rewardData.Requirement.reveal();
        row.Refresh(actionLogAmount, isClaimReady, isClaimed);
    }

    /**
     * Clears all cells, then re-adds every row grouped as claim-ready first, then not yet reached,
     * then claimed. Original list order is kept within each group. With n rows, n-1 separators are
     * added; with no rows the table stays empty.
     */
    public void Rearrange() {
        clear();
        sortedRows.clear();

        ArrayList<RewardRow> claimedRows = new ArrayList<RewardRow>();
        ArrayList<RewardRow> claimReadyRows = new ArrayList<RewardRow>();
        ArrayList<RewardRow> unreachedRows = new ArrayList<RewardRow>();

        for (RewardRow row : rows) {
            int actionLogAmount = GetActionLogFunc.run(row.rewardData.Type);
            boolean isClaimed = IsClaimedFunc.run(row.protectedIndex.reveal());
            boolean isClaimReady = actionLogAmount >= row.rewardData.Requirement.reveal();
            if (isClaimed) claimedRows.add(row);
            else if (isClaimReady) claimReadyRows.add(row);
            else unreachedRows.add(row);
        }

        sortedRows.addAll(claimReadyRows);
        sortedRows.addAll(unreachedRows);
        sortedRows.addAll(claimedRows);

        for (int i = 0, n = sortedRows.size(); i < n; i++) {

            addRow(sortedRows.get(i));

            if (i < (n - 1)) {
                addSeparator();
            }
        }

    }

    /**
     * Updates every row's text and button state in place without reordering them.
     */
    public void Refresh() {
        for (int i = 0; i < rows.size(); i++)
            refreshRow(rows.get(i));
    }

    /**
     * Appends one row per mission entry to rows; nothing clears rows first, so each call adds
     * another full set.
     */
    public void populateList() {

        for (int i = 0, n = missionData.list.size(); i < n; i++) {
            // setup reads cardViewDrawables now, so setCardViewDrawableContainer has to be called
            // before this for the rows to use that container.
            final RewardRow row = new RewardRow(missionData.list.get(i), i).setup(cardViewDrawables);
            // Captures the row so onClaim can refresh exactly the row that was clicked.
            row.claimCallback = new RunnableWithArg<Integer>() {
                @Override
                public void run(Integer arg) {
                    onClaim(row, arg);
                }
            };

            row.setBackground(Game.uiController.cardGameUi.cardSlotDrawable);
            row.pad(10);

            // Sets the row's initial progress and button state so it is correct before the first
            // Rearrange places it.
            refreshRow(row);

            rows.add(row);
        }
    }

    public CardRewardList setCardViewDrawableContainer(CardViewHelper.CardDrawableContainer cardViewDrawables) {
        this.cardViewDrawables = cardViewDrawables;
        return this;
    }
}
