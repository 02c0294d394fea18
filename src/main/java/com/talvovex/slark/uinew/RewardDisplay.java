/*
 * Builds a scene2d table that shows a Reward as an optional header label, then a row of currency
 * (gold, gems, tickets), then a grid of reward entries, with the currency layout set by the chosen
 * display mode. Callers set resources, navigator, scale, detail flag and column count through the
 * constructors and setters, then call display or displayWithLabel. Each display call clears and
 * rebuilds all children, so setter changes take effect only on the next display call. The same
 * scale multiplies every currency amount and is passed on to the item list before the grid
 * receives it.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class RewardDisplay extends Table {

    /**
     * May be null, since the shorter constructors pass null; it is handed to the item grid on
     * every display call and dereferenced directly by claim.
     */
    private ResourceBag             resources;
    private FocusNavigator          navigator = null;

    protected Reward                rewardData;
    /**
     * Each currency amount is multiplied by this and rounded with MathUtils.round, e.g. gold 150
     * at scale 1.5 shows 225.
     */
    protected float                 scale;
    /**
     * True picks RewardUtils.collectRewardsStrict for the grid items, false picks collectRewards.
     */
    private boolean                 showDetailed;
    private int                     columnCount;

    /**
     * Each value selects one branch of displayWithLabel; Horizontal, HorizontalAll and Conquer add
     * no row break before the currency cell, so it shares the header's row.
     */
    public enum DisplayMode {
        Vertical,
        Horizontal,         // rewardData display on row,,, reward is divided on another row
        Conquer,
        BossPlace,
        VerticalLarge,
        SpecialOffer,
        HorizontalAll       // all is display on row
    }

    /**
     * Collects the reward's character resources into a new group, queues that group into this bag
     * through the shared loader, then blocks until loading ends; throws NullPointerException if
     * resources or rewardData is null.
     */
    public void claim() {
        PointerGroup group = new PointerGroup();
        ResourceCollector.addCharacterResources(group, this.rewardData);
        Game.sharedResources.addGroupToBatch(resources, group);
        resources.waitUntilLoaded();
    }

    /**
     * Sets the defaults (scale 1, detailed items, 6 grid columns); every other constructor chains
     * here.
     */
    public RewardDisplay(ResourceBag resources, Reward rewardData,
            FocusNavigator navigator) {
        this.resources = resources;
        this.rewardData = rewardData;
        this.scale = 1;
        this.showDetailed = true;
        this.columnCount = 6;
        this.navigator = navigator;
    }

    public RewardDisplay(ResourceBag resources, Reward rewardData) {
        this(resources, rewardData, null);
    }

    public RewardDisplay(Reward rewardData) {
        this(null, rewardData);
    }

    /**
     * Leaves rewardData null, so setRewardData must be called before display, which reads
     * rewardData.gold at once.
     */
    public RewardDisplay() {
        this(null, null);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public RewardDisplay setResources(ResourceBag resources) {
        this.resources = resources;
        return this;
    }

    public void setNavigator(FocusNavigator navigator) {
        this.navigator = navigator;
    }

    public void setRewardData(Reward rewardData) {
        this.rewardData = rewardData;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShowDetailed(boolean showDetailed) {
        this.showDetailed = showDetailed;
    }

    public RewardDisplay display(DisplayMode displayMode) {
        return displayWithLabel(displayMode, true);
    }

    public RewardDisplay displayWithLabel(DisplayMode displayMode,
            boolean inclLabel) {
        // Clearing first makes a repeated call rebuild the table instead of appending a second
        // copy.
        this.clearChildren();
        this.top();
        this.defaults().top().center();

        Label       detailHaveLabel = null;
        Cell        detailHaveTable  = null;

        if (inclLabel) {
            if (displayMode == DisplayMode.VerticalLarge) {
                detailHaveLabel = Game.uiController.createLargeLabel(Game.tModel.reward);
            } else {
                detailHaveLabel = Game.uiController.createNormalLabel(Game.tModel.reward_colon_space);
            }
            detailHaveTable = this.add(detailHaveLabel);
        }

        // Column span given to the header cell in VerticalLarge, SpecialOffer and BossPlace, and
        // always to the item grid, so both stretch across the currency cells.
        int labelColspan = 2;
        switch (displayMode) {
            case VerticalLarge :
            case SpecialOffer :
            {
                this.row().spaceTop(10);

                // With gold nonzero the span starts at 2 and each further nonzero currency adds 1,
                // e.g. gold and gems nonzero gives 3; with gold zero it starts at 1.
                if (this.rewardData.gold.reveal() != 0) {
                    this.add(Game.uiController
                            .createGoldLabelLarge(MathUtils
                                    .round(this.rewardData.gold.reveal() * scale)));
                } else {
                    labelColspan = 1;
                }
                if (this.rewardData.gems.reveal() != 0) {
                    this.add(
                            Game.uiController.createDiamondLabelLarge(MathUtils.round(
                                    this.rewardData.gems.reveal() * scale)))
                            .spaceLeft(20).bottom();
                    labelColspan++;
                }
                if (this.rewardData.tickets.reveal() != 0) {
                    this.add(
                            Game.uiController.createTicketLabelLarge(MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale)))
                            .spaceLeft(20).bottom();
                    labelColspan++;
                }
                labelColspan = Math.max(labelColspan, 1);
                this.row().spaceTop(10);

                if (detailHaveTable != null) {
                    detailHaveTable.colspan(labelColspan);
                }
                break;
            }
            // All three amounts go into one ValueButton, added only if any is nonzero; being a
            // single cell, the grid span drops to 1.
            case Vertical :
            {
                this.row();
                if (this.rewardData.gold.reveal() != 0
                        || this.rewardData.gems.reveal() != 0
                        || this.rewardData.tickets.reveal() != 0) {
                    ValueButton valueButton = new ValueButton("", MathUtils
                            .round(this.rewardData.gold.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.gems.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale));
                    valueButton.setStyle(Game.uiController.buttonStyleMain);
                    this.add(valueButton);
                }
                this.row().spaceTop(5);
                labelColspan = 1;
                break;
            }
            // No row break precedes the button, so it sits beside the header; the span stays 2 and
            // the row break below puts the grid on its own row.
            case Horizontal :
            {
                if (this.rewardData.gold.reveal() != 0
                        || this.rewardData.gems.reveal() != 0
                        || this.rewardData.tickets.reveal() != 0) {
                    ValueButton valueButton = new ValueButton("", MathUtils
                            .round(this.rewardData.gold.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.gems.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale));
                    valueButton.setStyle(Game.uiController.buttonStyleMain);
                    this.add(valueButton);
                }
                this.row().spaceTop(5);
                break;
            }

            // No row break anywhere here, so header, button and grid all share one row.
            case HorizontalAll : 
            {
                labelColspan = 1;
                if (this.rewardData.gold.reveal() != 0
                        || this.rewardData.gems.reveal() != 0
                        || this.rewardData.tickets.reveal() != 0) {
                    ValueButton valueButton = new ValueButton("", MathUtils
                            .round(this.rewardData.gold.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.gems.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale));
                    valueButton.setStyle(Game.uiController.buttonStyleMain);
                    this.add(valueButton).spaceRight(5);
                }
                break;
            }
            case Conquer :
            {
                if (this.rewardData.gold.reveal() != 0
                        || this.rewardData.gems.reveal() != 0
                        || this.rewardData.tickets.reveal() != 0) {
                    ValueButton valueButton = new ValueButton("", MathUtils
                            .round(this.rewardData.gold.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.gems.reveal() * scale),
                            MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale));
                    valueButton.setStyle(Game.uiController.buttonStyleMain);
                    this.add(valueButton).spaceRight(10);
                }
                break;
            }
            // Counting starts at 0 here, one per nonzero currency shown in white.
            case BossPlace :
            {
                this.row();

                labelColspan = 0;
                if (this.rewardData.gold.reveal() != 0) {
                    LabelledTable gold = Game.uiController
                            .createGoldLabel(MathUtils
                                    .round(this.rewardData.gold.reveal() * scale));
                    gold.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                    add(gold);
                    labelColspan++;
                }
                if (rewardData.gems.reveal() != 0) {
                    LabelledTable gems = Game.uiController
                            .createDiamondLabel(MathUtils
                                    .round(this.rewardData.gems.reveal() * scale));
                    gems.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                    add(gems).spaceLeft(10);
                    labelColspan++;
                }
                if (rewardData.tickets.reveal() != 0) {
                    LabelledTable ticket = Game.uiController
                            .createTicketLabel(MathUtils.round(
                                    this.rewardData.tickets.reveal() * scale));
                    ticket.getLabel().setColor(UiSkinFactory.COLOR_WHITE);
                    add(ticket).spaceLeft(10);
                    labelColspan++;
                }
                // With all three currencies zero the count is still 0; raising it to 1 keeps a
                // valid span for the header and grid.
                labelColspan = Math.max(labelColspan, 1);
                this.row();

                if (detailHaveTable != null) {
                    detailHaveTable.colspan(labelColspan);
                }
                break;
            }
            default :
                labelColspan = 1;
                break;
        }

        UnitGrid<CommonEntry> unitGrid = new UnitGrid<CommonEntry>(false,
                navigator);
        unitGrid.setColumns(columnCount);
        // Item size per mode: VerticalLarge 72, SpecialOffer 96, BossPlace 64, any other 48.
        if (displayMode == DisplayMode.VerticalLarge) {
            unitGrid.setItemSize(72);
        } else if (displayMode == DisplayMode.SpecialOffer) {
            unitGrid.setItemSize(96);
        } else if (displayMode == DisplayMode.BossPlace) {
            unitGrid.setItemSize(64);
        } else {
            unitGrid.setItemSize(48);
        }

        ArrayList<CommonEntry> items = showDetailed
                ? RewardUtils.collectRewardsStrict(this.rewardData)
                : RewardUtils.collectRewards(this.rewardData);
        GameDataUtils.expandUnitsByFactor(items, scale);

        unitGrid.setItems(resources, items, null, this.rewardData.cosmeticUse,
                Toast2.createDefaultDetailListener());
        // The grid spans labelColspan columns so it lines up under the header and currency cells
        // above it.
        this.add(unitGrid).colspan(labelColspan);

        return this;
    }

}
