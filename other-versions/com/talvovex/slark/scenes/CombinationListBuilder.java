/*
 * Builds the combination list as an ExecutorTask: run adds one row to container for each entry of
 * combinations that is also in selected, in the order of combinations. Each row has a decorative
 * top image, a title with the description, a favorite or unfavorite button, a components table, a
 * result icon and a combine button. The combine button's state depends on hero availability,
 * special cases and completion. Interactive widgets are added to scene.navigator in build order.
 * The scene also receives the first row's widgets and any pending highlight is applied, and
 * CombineConfirmListener later rebuilds through scene and container.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CombinationUtils;
import com.talvovex.slark.utils.ConditionUtils;
import com.talvovex.slark.utils.DataUtils;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "rawtypes"})
class CombinationListBuilder extends ExecutorTask {

    // Supplies the textures, styles, skins and navigator, and receives firstTable,
    // firstComponentsTable and firstCombineButton.
    final CombinationsScene scene;
    // True switches the button to the unfavorite style, never hides it, and enables the empty-list
    // message.
    final boolean favoriteList;
    final ArrayList<DynamicIndex.Combination> combinations;
    // Filter for which combinations get rows; contains uses equals over the whole list for each
    // combination.
    final ArrayList<DynamicIndex.Combination> selected;
    // Receives every row; the same table is passed back to scene.rebuild after a combine.
    final Table container;

    CombinationListBuilder(
            CombinationsScene scene,
            TaskExecutor callback,
            ArrayList<DynamicIndex.Combination> combinations,
            ArrayList<DynamicIndex.Combination> selected,
            boolean favoriteList,
            Table container) {

        super(callback);

        this.scene = scene;
        this.combinations = combinations;
        this.selected = selected;
        this.favoriteList = favoriteList;
        this.container = container;
    }

    @Override
    protected void execute() {
        int count = combinations.size();

        for (int i = 0; i < count; i++) {
            DynamicIndex.Combination combination = combinations.get(i);

            if (!selected.contains(combination)) {
                continue;
            }

            final DynamicIndex.CombinationDetails details = combination.details();

            // The hash is stored only the first time a lid is seen, so later builds keep the first
            // value; the check calls below run after it is guaranteed to exist.
            if (!Game.profile.combine_hash.containsKey(combination.lid)) {
                Game.profile.combine_hash.put(combination.lid, details.getHashHashCode());
            }
            details.checkWithHashedResult();
            details.checkHashComponents();
            details.checkHashBothResultComs(combination.lid);
            DynamicIndex.ItemData resultData = ConditionUtils.getDataByKind(details.resultKind, details.result);
            String combinationName = CombinationUtils.getCombinationName(combination);

            //=========================================
            // THE 1st TABLE (COMBINATION INFO)
            //=========================================

            Table table = Game.uiController.createTable();
            Table firstRow = Game.uiController.createTable();
            Table secondRow = Game.uiController.createTable();
            Table tableLeft = Game.uiController.createTable();
            Table tableRight = Game.uiController.createTable();

            UnitGrid componentsTable;
            TextButton combineButton;

            {
                {
                    Image imgTop = new Image(scene.bag.get(Game.services.academy_acc_top,
                            TextureRegion.class));
                    firstRow.add(imgTop);
                    table.add(firstRow).expandX().fill();
                    table.row();
                }
                // middle table
                {
                    // title of the combine
                    Table middleTable = Game.uiController.createTable();
                    final float middlePadding = 10;
                    // The two side images flank the title label and, with expandX, share the spare
                    // width, while fit scaling keeps their aspect ratio.
                    Image imgAccL = new Image(
                            scene.bag.get(Game.services.academy_acc_right, TextureRegion.class));
                    imgAccL.setScaling(Scaling.fit);
                    Image imgAccR = new Image(
                            scene.bag.get(Game.services.academy_acc_left, TextureRegion.class));
                    imgAccR.setScaling(Scaling.fit);
                    middleTable.add(imgAccL).expandX().fill();
                    String desc = details.description;
                    String combinationText = combinationName;
                    // Without a description the title is just the name; otherwise it is the name,
                    // a dash and the description.
                    if (desc != null) {
                        combinationText = TextFormat.joinToString(combinationName, " - ", desc);
                    }
                    middleTable.add(Game.uiController.createNormalLabel(combinationText)).fill()
                            .space(0, middlePadding, 0, middlePadding);
                    middleTable.add(imgAccR).expandX().fill();
                    // Spans the three cells of the next row (favorite button, components, combine
                    // button), is pulled up by 5 pixels and is capped at 650 width.
                    tableRight.add(middleTable).padTop(-5).colspan(3).expandX().fill().maxWidth(650);
                }

                tableRight.row().spaceTop(5).spaceRight(20);
                {
                    // The button for edit combine in favorite list or unfavorite in main list
                    Button button = new Button(
                            favoriteList ? scene.unfavoriteStyle : scene.favoriteStyle);
                    tableRight.add(button).padBottom(35);

                    // In the main list an already favorited combination keeps its button cell,
                    // listener and navigator entry, but the button is invisible.
                    if (!favoriteList
                            && Game.profile.favoriteCombinations.contains(combination.lid)) {
                        button.setVisible(false);
                    }

                    button.addListener(new FavoriteListener(this, combination, button));
                    scene.navigator.addFocusable(button);
                }

                // Create the tables showing the components and the combine result + all ways to get
                {
                    // Components come first and the result goes last: for example, 2 components
                    // give a length of 3 with the result at index 2, which is the index passed for
                    // the result icon's click listener.
                    DynamicIndex.ItemData[] components = CombinationUtils.getComponentsData(details);
                    DynamicIndex.ItemData[] resultAndComponents = new DynamicIndex.ItemData[components.length + 1];
                    System.arraycopy(components, 0, resultAndComponents, 0, components.length);
                    resultAndComponents[components.length] = resultData;
                    int[] allWaysToGet = CombinationUtils.getAllWaysToGet(details);

                    componentsTable = new UnitGrid(false, scene.navigator);
                    // Components wrap after three per row; their status text and colors come from
                    // the same details.
                    componentsTable.setColumns(3);
                    componentsTable.showWithText(scene.dataSkin, components,
                            CombinationUtils.getComponentsStatus(details),
                            CombinationUtils.getComponentsStatusColor(details), true,
                            DataUtils.dataClickListener(resultAndComponents, allWaysToGet));

                    tableRight.add(componentsTable).spaceLeft(5).left().expandX();

                    UnitGrid resultTable = new UnitGrid(false, scene.navigator);
                    resultTable.setItemSize(100);
                    resultTable.show(scene.dataSkin, new DynamicIndex.ItemData[]{ConditionUtils
                                    .getDataByKind(details.resultKind, details.result),},
                            DataUtils.dataClickListener(resultAndComponents, allWaysToGet,
                                    resultAndComponents.length - 1));
                    tableLeft.add(resultTable).spaceLeft(5).size(100);
                }

                // Create the combine button
                {
                    // Hero availability outranks price and completion; the disabled button still
                    // gets UnavailableListener and a navigator entry.
                    if (combination.heroIsNotAvailable != null) {
                        // If hero is not available
                        combineButton = Game.uiController.createTextButton(Game.tModel.unavailable);
                        combineButton.setDisabled(true);
                        combineButton.addListener(new UnavailableListener(this, combination));
                        scene.navigator.addFocusable(combineButton);
                    } else {
                        // If hero is available
                        DynamicIndex.Price price = details.price;

                        // A null price gives a plain text button, and that null price is still
                        // passed to CombineConfirmListener.
                        if (price != null) {
                            combineButton = new ValueButton(Game.tModel.combine, price);
                        } else {
                            combineButton = new TextButton(Game.tModel.combine,
                                    Game.uiController.skin);
                        }

                        // Set to false by the two special cases, which keeps the listener off even
                        // when every component is owned.
                        boolean priceCheck = true;
                        // Special combines
                        if (combination.lid.equals("cb331")
                                && Game.profile.getItemCount("ew070") >= 2) {
                            // Disabled once two of the reward item are owned
                            combineButton.setDisabled(true);
                            priceCheck = false;
                        }
                        if (combination.lid.equals("cb332")
                                && Game.profile.getItemCount("ewa070") >= 2) {
                            // Disabled once two of the reward item are owned
                            combineButton.setDisabled(true);
                            priceCheck = false;
                        }

                        // A ratio below 1 (for example 0.5) leaves the button disabled, with no
                        // listener and no navigator entry.
                        if (details.playerCompleteRatio.get() >= 1 && priceCheck) {
                            // items are ready
                            combineButton.addListener(
                                    new CombineConfirmListener(this, price, combination, resultData));
                            scene.navigator.addFocusable(combineButton);
                        } else {
                            combineButton.setDisabled(true);
                        }
                    }
                    tableRight.add(combineButton).right().center().padRight(5);
                }

                // tableRight takes the spare width and tableLeft, holding the result icon, sits at
                // the right edge.
                secondRow.add(tableRight).top().left().expandX().fill();
                secondRow.add(tableLeft).right();

                // The negative top padding pulls the row up against the top decoration.
                table.add(secondRow).fill().padTop(-5);
            }

            // Add the row to the container
            container.add(table).expandX().fillX();
            // The spacing applies above the next row added, so the rows are 20 apart.
            container.row().spaceTop(20);

            // Only the second row gets the background; the top decoration image stays outside it.
            secondRow.setBackground(scene.rowBackground);

            // Do the highlighting
            if (scene.highlightLid != null && combination.lid.equals(scene.highlightLid)) {
                new ActorFocusGroup(scene.stage, table, false);
                // Cleared after use so that a later rebuild does not highlight the same row again.
                scene.highlightLid = null;
            }

            // Remember the widgets of the first row
            if (scene.firstTable == null) {
                scene.firstTable = table;
                scene.firstComponentsTable = componentsTable;
                scene.firstCombineButton = combineButton;
            }
        }



        // Tests the unfiltered list size, so the message appears only when the favorites list
        // itself is empty, not when selected filters out every row.
        if (favoriteList && combinations.size() == 0) {
            // If favorite list is empty
            Label emptyLabel = Game.uiController
                    .createNormalLabel(Game.tModel.empty_favorite_list_tap_start_to_add, 1, true);
            container.add(emptyLabel).expand().fill();
        }

    }

}
