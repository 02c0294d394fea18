/*
 * Scene2d table that lays out one reward: an optional title, a currency part (gold, gems, tickets)
 * whose shape depends on RewardLayout, and a UnitGrid of the reward's entries below or beside it.
 * The setters store the scale, detail flag, grid columns, resources, navigator and label style.
 * buildLayout reads them all and rebuilds the table from scratch, so settings must be made before
 * it is called. Currency amounts are multiplied by scale and rounded, for example 100 gold at
 * scale 1.5 becomes 150. columnCount records how many cells the currency part uses so that the
 * grid spans them.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class RewardTable extends Table {

    /**
     * This stays null unless setStyle is called, and only the Vertical and HorizontalAll layouts
     * apply it.
     */
    private Label.LabelStyle labelStyle;

    public enum RewardLayout {
        Vertical, Horizontal, Conquer, BossPlace, VerticalLarge, SpecialOffer, HorizontalAll
    }

    protected DynamicIndex.Reward reward;
    protected float scale;
    private ResourceBag resources;
    private boolean detailed;
    private FocusNavigator navigator = null;
    private int columns;

    /**
     * Defaults are scale 1, detailed entries and a six-column grid.
     */
    public RewardTable(ResourceBag resources, DynamicIndex.Reward reward, FocusNavigator navigator) {
        this.resources = resources;
        this.reward = reward;

        this.scale = 1;
        this.detailed = true;
        this.columns = 6;
        this.navigator = navigator;
    }

    public RewardTable(ResourceBag resources, DynamicIndex.Reward reward) {
        this(resources, reward, null);
    }

    public RewardTable(DynamicIndex.Reward reward) {
        this(null, reward);
    }

    /**
     * With no reward set, buildLayout cannot be called yet, because it always reads
     * reward.cosmeticUse for the grid. Call setReward first.
     */
    public RewardTable() {
        this(null, null);
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public RewardTable setResources(ResourceBag resources) {
        this.resources = resources;
        return this;
    }

    public void setNavigator(FocusNavigator navigator) {
        this.navigator = navigator;
    }

    public void setReward(DynamicIndex.Reward reward) {
        this.reward = reward;
    }

    public void setRewardScale(float val) {
        this.scale = val;
    }

    public void setDetailed(boolean val) {
        this.detailed = val;
    }

    /**
     * Shorthand for buildLayout with the title included.
     */
    public RewardTable layout(RewardLayout layout) {
        return buildLayout(layout, true);
    }

    public RewardTable buildLayout(RewardLayout layout, boolean buildTitle) {
        // Clearing first means repeated calls rebuild the table instead of appending to it.
        clearChildren();
        top();
        defaults().top().center();

        // Build title
        Cell titleCell = null;
        if (buildTitle) {
            // Title
            if (layout == RewardLayout.VerticalLarge) {
                titleCell = add(Game.uiController.createLargeLabel(Game.tModel.reward));
            } else {
                titleCell = add(Game.uiController.createNormalLabel(Game.tModel.reward_colon_space));
            }
        }

        // Horizontal and Conquer leave this at 2, so the grid spans two columns in those layouts.
        int columnCount = 2;

        // Not including grid view
        {
            switch (layout) {
                case Vertical: {
                    row();
                    // The value button appears only when at least one currency is nonzero. The row
                    // with top spacing that follows closes the currency row either way.
                    if (reward.gold.reveal() != 0
                            || reward.gems.reveal() != 0
                            || reward.tickets.reveal() != 0) {
                        TextButton rewardInItemBtn = new ValueButton("",
                                MathUtils.round(reward.gold.reveal() * scale),
                                MathUtils.round(reward.gems.reveal() * scale),
                                MathUtils.round(reward.tickets.reveal() * scale));
                        rewardInItemBtn.setStyle(Game.uiController.getButtonStyleText());
                        ((ValueButton) rewardInItemBtn).setSecondStyle(labelStyle);
                        ((ValueButton) rewardInItemBtn).setFirstStyle(labelStyle);
                        ((ValueButton) rewardInItemBtn).setThirdStyle(labelStyle);
                        add(rewardInItemBtn);
                    }
                    row().spaceTop(5f);
                    columnCount = 1;
                    break;
                }
                case HorizontalAll: {
                    // No row() is started here, so the grid lands in the same row, beside the
                    // button. The popup relies on this to put everything on one line.
                    boolean isRank = reward.gold.reveal() != 0 || reward.gems.reveal() != 0 || reward.tickets.reveal() != 0;
                    if (isRank)
                    {
                        TextButton rewardInItemBtn = new ValueButton("",
                                MathUtils.round(reward.gold.reveal() * scale),
                                MathUtils.round(reward.gems.reveal() * scale),
                                MathUtils.round(reward.tickets.reveal() * scale));
                        rewardInItemBtn.setStyle(Game.uiController.getButtonStyleText());
                        ((ValueButton) rewardInItemBtn).setSecondStyle(labelStyle);
                        ((ValueButton) rewardInItemBtn).setFirstStyle(labelStyle);
                        ((ValueButton) rewardInItemBtn).setThirdStyle(labelStyle);
                        add(rewardInItemBtn).spaceRight(5);
                    }
                    columnCount = 1;
                    break;
                }
                case Horizontal: {
                    // Unlike Vertical and HorizontalAll, this button keeps its default label
                    // styles.
                    boolean isRank = reward.gold.reveal() != 0 || reward.gems.reveal() != 0 || reward.tickets.reveal() != 0;
                    if (isRank) {
                        TextButton rewardInItemBtn = new ValueButton("",
                                MathUtils.round(reward.gold.reveal() * scale),
                                MathUtils.round(reward.gems.reveal() * scale),
                                MathUtils.round(reward.tickets.reveal() * scale));
                        rewardInItemBtn.setStyle(Game.uiController.getButtonStyleText());
                        add(rewardInItemBtn);
                    }
                    row().spaceTop(5f);
                    break;
                }
                case BossPlace: {
                    // Each nonzero currency gets its own labelled cell, with spacing between them.
                    // The count is clamped to at least 1 so the title and grid colspans stay valid
                    // when all three currencies are zero. For example, gold and tickets give 2
                    // columns.
                    int currentColumns = 0;
                    row();

                    if (reward.gold.reveal() != 0) {
                        LabelledTable goldLabel = Game.uiController.createGoldLabel(MathUtils.round(reward.gold.reveal() * scale));
                        goldLabel.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                        add(goldLabel);
                        currentColumns++;
                    }

                    if (reward.gems.reveal() != 0) {
                        LabelledTable gemsLabel = Game.uiController.createDiamondLabel(MathUtils.round(reward.gems.reveal() * scale));
                        gemsLabel.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                        add(gemsLabel).spaceLeft(10);
                        currentColumns++;
                    }

                    if (reward.tickets.reveal() != 0) {
                        LabelledTable ticketsLabel = Game.uiController.createTicketLabel(MathUtils.round(reward.tickets.reveal() * scale));
                        ticketsLabel.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                        add(ticketsLabel).spaceLeft(10);
                        currentColumns++;
                    }

                    currentColumns = Math.max(currentColumns, 1);
                    columnCount = currentColumns;

                    row();
                    if (titleCell != null) {
                        titleCell.colspan(currentColumns);
                    }
                    break;
                }
                // As in HorizontalAll, no row is started, so the grid follows in the same row.
                case Conquer: {
                    boolean isConquer = reward.gold.reveal() != 0 || reward.gems.reveal() != 0 || reward.tickets.reveal() != 0;
                    if (isConquer){
                        TextButton rewardInItemBtn = new ValueButton("",
                                MathUtils.round(reward.gold.reveal() * scale),
                                MathUtils.round(reward.gems.reveal() * scale),
                                MathUtils.round(reward.tickets.reveal() * scale));
                        rewardInItemBtn.setStyle(Game.uiController.getButtonStyleText());
                        add(rewardInItemBtn).spaceRight(10);
                    }
                    break;
                }
                case SpecialOffer:
                case VerticalLarge: {
                    // The count starts at 2, drops to 1 when there is no gold, and then grows by
                    // one for each of nonzero gems and nonzero tickets. For example, gold and gems
                    // give 3.
                    int currentColumns = 2;

                    row().spaceTop(10);
                    if (reward.gold.reveal() != 0) {
                        add(Game.uiController.createGoldLabelLarge(MathUtils.round(reward.gold.reveal() * scale)));
                    } else {
                        currentColumns = 1;
                    }

                    if (reward.gems.reveal() != 0) {
                        currentColumns++;
                        add(Game.uiController.createDiamondLabelLarge(MathUtils.round(reward.gems.reveal() * scale)))
                                .spaceLeft(20)
                                .bottom();
                    }

                    if (reward.tickets.reveal() != 0) {
                        currentColumns++;
                        add(Game.uiController.createTicketLabelLarge(MathUtils.round(reward.tickets.reveal() * scale)))
                                .spaceLeft(20)
                                .bottom();
                    }

                    currentColumns = Math.max(currentColumns, 1);
                    columnCount = currentColumns;

                    row().spaceTop(10);
                    if (titleCell != null) {
                        titleCell.colspan(currentColumns);
                    }
                    break;
                }
                default: {
                    columnCount = 1;
                }
            }
        }

        // Build grid view
        UnitGrid grid = new UnitGrid(false, this.navigator);
        grid.setColumns(columns);
        // The item size depends on the layout: 72 for VerticalLarge, 96 for SpecialOffer, 64 for
        // BossPlace and 48 for everything else.
        if (layout == RewardLayout.VerticalLarge) {
            grid.setItemSize(72);
        } else if (layout == RewardLayout.SpecialOffer) {
            grid.setItemSize(96);
        } else if (layout == RewardLayout.BossPlace) {
            grid.setItemSize(64);
        } else {
            grid.setItemSize(48);
        }

        // The detailed flag picks the strict collector, and otherwise the plain one is used.
        ArrayList<DynamicIndex.CommonEntry> entries = detailed ?
                RewardUtils.collectRewardsStrict(reward) :
                RewardUtils.collectRewards(reward);

        // The same scale factor applied to the currency amounts above is applied to the collected
        // entries here.
        GameDataUtils.expandUnitsByFactor(entries, scale);

        grid.setItems(resources,
                entries,
                null,
                reward.cosmeticUse,
                Toast2.createDefaultDetailListener());

        // The grid and its items receive no touch input.
        grid.setTouchable(Touchable.disabled);
        // Spanning columnCount lines the grid up under the currency cells built above.
        add(grid).colspan(columnCount);
        return this;
    }

    /**
     * This takes effect only on the next buildLayout call.
     */
    public void setStyle(Label.LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }
}
