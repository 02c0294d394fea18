/*
 * Builds a graph of item combinations from the game's dynamic data and shows it as draggable icons
 * joined by arrows. GraphData makes one node per item key and links each component to the result
 * it builds. buildGraph places one button per node at a random spot and adds one EdgeActor per
 * link. Each edge follows its two icons every frame and changes colour when either end is the
 * checked button. Icons come from the bag built in getLoadProgress, and the edge texture comes
 * from getResources.
 */
package com.talvovex.slark.scenes.dev;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicToggle;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.ActorGestureHandler;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;
import java.util.HashMap;

public class CombinationGraphScene extends StageScene {

    public class GraphData {

        public final HashMap<String, GraphNode> nodes = new HashMap<String, GraphNode>();

        public class GraphNode {
            public final ItemKind kind;
            public final String key;
            public final DynamicIndex.CommonEntry info;
            public final ArrayList<GraphNode> dependents;
            /**
             * Each combination that yields this item adds one list of its component nodes.
             */
            public final ArrayList<ArrayList<GraphNode>> prerequisites;
            public int depth;
            public Actor view;

            public GraphNode(ItemKind kind, String key) {
                this.kind = kind;
                this.key = key;
                this.info = GameDataUtils.findItemByKind(kind, key);
                this.dependents = new ArrayList<GraphNode>();
                this.prerequisites = new ArrayList<ArrayList<GraphNode>>();
                this.depth = 0;
            }
        }

        public GraphData() {
            buildNodes();
        }

        /**
         * Takes the combinations in data order, loading each entry and getting or creating its
         * result and component nodes, then adds the result to each component's dependents once per
         * use.
         */
        private void buildNodes() {
            ArrayList<DynamicIndex.CombinationInfo> combinations = Game.dynamicData.combinations;
            final int count = combinations.size();
            for (int i = 0; i < count; i++) {
                DynamicIndex.Combination combination = combinations.get(i).ensureLoaded();

                GraphNode result = getOrCreateNode(combination.resultKind, combination.result);
                ArrayList<GraphNode> components = new ArrayList<GraphNode>();
                int maxDepth = 0;
                for (DynamicIndex.Combination.CombinationComponent prerequisite : combination.components) {
                    GraphNode node = getOrCreateNode(prerequisite.kind, prerequisite.component);
                    components.add(node);
                    node.dependents.add(result);
                    maxDepth = Math.max(maxDepth, node.depth);
                }
                result.prerequisites.add(components);
                // Depth is never negative here, so this adds one per combination yielding the
                // item: an item made by two combinations goes from 0 to 1, then from 1 to 2,
                // unless updateDepth raised it in between.
                result.depth = Math.max(result.depth, 0) + 1;
                updateDepth(result);
            }
        }

        /**
         * Nodes are found by key alone; a key seen again with another kind throws a
         * RuntimeException and stops graph construction.
         */
        private GraphNode getOrCreateNode(ItemKind kind, String key) {
            GraphNode result = nodes.get(key);
            if (result == null) {
                result = new GraphNode(kind, key);
                nodes.put(key, result);
            } else if (result.kind != kind) {
                throw new RuntimeException("Same lid but different kind");
            }
            return result;
        }

        /**
         * Recurses into every dependent, first raising by one any dependent whose depth equals the
         * current node's. Example: with the current node at 1, a dependent at 1 becomes 2 and a
         * dependent at 3 stays 3.
         */
        private void updateDepth(GraphNode currentNode) {
            final int dependentCount = currentNode.dependents.size();
            for (int i = 0; i < dependentCount; i++) {
                GraphNode node = currentNode.dependents.get(i);
                if (node.depth == currentNode.depth) node.depth++;
                updateDepth(currentNode.dependents.get(i));
            }
        }

    }

    private GraphData graph;
    private ResourceBag loadedResources;
    private Label titleLabel;
    private Drawable backgroundDrawable;

    /**
     * Keeps the icon centred on the pointer. Example: a 56-sized icon at (100, 100) dragged at
     * local (10, 10) maps to parent (110, 110) and moves to (82, 82).
     */
    public class NodeDragListener extends ClickListener {

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            Actor actor = event.getListenerActor();
            actor.localToParentCoordinates(tempVector.set(x, y));
            actor.setPosition(
                    tempVector.x - actor.getWidth() / 2,
                    tempVector.y - actor.getHeight() / 2
            );
        }
    }

    public class ItemTapListener extends ActorGestureHandler {
        @Override
        public void tap(InputEvent event, float x, float y, int count, int button) {
            // Only a double tap acts: it reads the node stored as the user object in buildGraph
            // and opens the default detail view for that node's item.
            switch (count) {
                case 2:
                    GraphData.GraphNode node =
                            (GraphData.GraphNode) event.getListenerActor().getUserObject();
                    Toast2.createDefaultDetailListener().onSelect(0, node.info, false);
                    break;
            }
        }
    }

    /**
     * Arrow group placed at the centre of the from icon; it is not touchable, so touches reach the
     * icons.
     */
    public class EdgeActor extends Group {
        private final ContentButtonStack from;
        private final ContentButtonStack to;
        private final Image arrow;

        private EdgeActor(Actor a, Actor b) {
            this.from = (ContentButtonStack) a;
            this.to = (ContentButtonStack) b;
            // Transform lets setRotation in act turn the arrow around the group's origin, which is
            // the centre of the from icon.
            this.setTransform(true);
            this.setTouchable(Touchable.disabled);
            this.arrow = new Image(backgroundDrawable);
            addActor(arrow);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // get offset coordinate
            tempVector.set(
                    from.getX() + from.getWidth() / 2,
                    from.getY() + from.getHeight() / 2
            );
            setPosition(tempVector.x, tempVector.y);
            // After sub and scl(-1) the vector runs from the from centre to the to centre.
            // Example: centres (10, 10) and (40, 50) give (30, 40), an arrow 50 long at about 53.1
            // degrees.
            tempVector.sub(
                    to.getX() + to.getWidth() / 2,
                    to.getY() + to.getHeight() / 2
            ).scl(-1);
            // arrow
            arrow.setPosition(0, -arrow.getHeight()/2);
            arrow.setWidth(tempVector.len());
            // rotation
            setRotation(tempVector.angle());
            // highlight edges of a checked node
            boolean fromChecked = from.getButton().isChecked();
            boolean toChecked = to.getButton().isChecked();
            // Green marks edges leaving the checked node and red marks edges entering it, with
            // green winning if both ends are checked; raising the edge and then both icons puts it
            // above other edges but under its own icons.
            if (fromChecked || toChecked) {
                toFront();
                if (fromChecked) {
                    arrow.setColor(Color.GREEN);
                } else {
                    arrow.setColor(Color.RED);
                }
                from.toFront();
                to.toFront();
            } else {
                arrow.setColor(Color.WHITE);
            }
        }
    }

    public CombinationGraphScene() {
    }

    private static final float ICON_SIZE = 56f;
    /**
     * Scratch vector shared by drags and by every edge's act, so no Vector2 is allocated per event
     * or frame; it keeps nothing between calls.
     */
    private final Vector2 tempVector = new Vector2();

    /**
     * The node loop must finish first, because the edges read node.view, which that loop sets.
     */
    public void buildGraph() {
        graph = new GraphData();
        final NodeDragListener dragListener = new NodeDragListener();
        final ItemTapListener tapListener = new ItemTapListener();
        // A libGDX ButtonGroup allows at most one checked button by default, so only one node's
        // edges are highlighted at a time.
        final ButtonGroup toggleButtonGroup = new ButtonGroup<>();
        for (GraphData.GraphNode node : graph.nodes.values()) {
            boolean checked = false;
            int amount = 0;
            // Only DynamicToggle items take their style from their enabled state and count; other
            // items use unchecked with a count of 0.
            if (node.info instanceof DynamicToggle) {
                final DynamicToggle toggle = ((DynamicToggle) node.info);
                checked = toggle.isEnabled();
                amount = toggle.getCount();
            }
            // The icon is read from loadedResources, so the forced getLoadProgress call must have
            // run first.
            ContentButtonStack view = new ContentButtonStack(
                    loadedResources.getResourceTyped(node.info.icon, TextureRegion.class),
                    Game.uiController.getButtonStyleByCount(
                            checked, amount
                    )
            );
            view.addListener(dragListener);
            view.addListener(tapListener);
            view.setSize(ICON_SIZE, ICON_SIZE);
            view.setPosition(
                    MathUtils.random() * stage.getWidth(),
                    MathUtils.random() * stage.getHeight()
            );
            toggleButtonGroup.add(view.getButton());
            stage.addActor(view);
            node.view = view;
            view.setUserObject(node);
        }

        // toBack draws each edge beneath all icons; a repeated dependents entry gives overlapping
        // edges.
        for (GraphData.GraphNode node : graph.nodes.values()) {
            int dependentCount = node.dependents.size();
            for (int i = 0; i < dependentCount; i++) {
                final Actor edge = new EdgeActor(
                        node.view, node.dependents.get(i).view
                );
                stage.addActor(edge);
                edge.toBack();
            }
        }
    }

    @Override
    public void create() {
        super.create();
        // tiled texture used to draw the edges
        backgroundDrawable = new TiledDrawable(bagReader.get(
                Game.services.edgeTexture, TextureRegion.class
        ));
        titleLabel = Game.uiController.createNormalLabel("Combination Graph");
        stage.addActor(titleLabel);
        // Runs last because every EdgeActor it builds reads backgroundDrawable.
        buildGraph();
    }

    @Override
    public float getLoadProgress(final boolean force) {
        // A forced call builds the bag from the combinations' resources, and later calls only
        // advance it, so the first call must be forced or loadedResources is null.
        if (force) {
            final PointerGroup tempResourcePointers = new PointerGroup();
            ResourceCollector.addSpawnListResources(tempResourcePointers, Game.dynamicData.combinations);
            loadedResources = Game.sharedResources.batchOf(tempResourcePointers);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public boolean handleBack() {
        // Back exits the whole application.
        Gdx.app.exit();
        return true;
    }

    @Override
    public void onExit() {
        // Prints one line per node: the key, then x and y, separated by single spaces and each
        // rounded, so an x of 123.6 prints as 124.
        for (GraphData.GraphNode node : graph.nodes.values()) {
            System.out.println(TextFormat.join(node.key,
                    " ", Integer.valueOf(MathUtils.round(node.view.getX())),
                    " ", Integer.valueOf(MathUtils.round(node.view.getY()))
            ));
        }
    }

    @Override
    public ResourceBag getResources() {
        // Requests only the edge texture, which create reads through bagReader.
        final PointerGroup tempResourcePointers = new PointerGroup();
        tempResourcePointers.addPointer(Game.services.edgeTexture);
        return Game.resources.batchOf(tempResourcePointers);
    }

}
