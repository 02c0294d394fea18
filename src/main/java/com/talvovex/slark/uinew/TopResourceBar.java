/*
 * Shows the player's currency and point counters along the top of the screen, together with
 * shortcut buttons that open shop, subscription, free-gems and popup screens. onAdded must run
 * first: it loads one resource batch, builds a single table of buttons and icon-plus-label stacks,
 * wires their listeners and then hides everything. Scenes then call the setRowState overloads or
 * the show helpers to choose which cells hold actors. Each frame, update reads the Profile,
 * compares it with cached values to spawn particle effects and sounds for counters that are shown,
 * and eases the displayed numbers toward the real ones. Every listener checks the shared
 * inputEnabled flag, which disableInput and enableInput toggle.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.ui.topui.TopStage;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.scenes.CashShopScene;
import com.talvovex.slark.scenes.CraftingScene;
import com.talvovex.slark.scenes.FreeGemsScene;
import com.talvovex.slark.scenes.ShopOfferScene;
import com.talvovex.slark.scenes.SubscriptionScene;
import com.talvovex.slark.utils.PopupScheduler;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.Toast2;

/**
 * Top-of-screen element whose lifecycle hooks are onAdded (build), update (per frame) and dispose
 * (release the batch). Every public method except registerFocus and the disable/enable pair
 * touches widgets created in onAdded, so they need onAdded to have run.
 */
public class TopResourceBar extends TopStage.TopElement {

    // Counter animation rates
    private static final float FULL_RATE = 1f;
    /**
     * Gems uses HALF_RATE and every other counter except gold uses HALF_RATE_2. Both are 0.5, so
     * their easing factor needs two seconds of summed frame time to reach 1, while gold's
     * FULL_RATE needs one second.
     */
    private static final float HALF_RATE = 0.5f;
    private static final float HALF_RATE_2 = 0.5f;
    private static final float HALF_RATE_3 = 0.5f;

    // Root container
    private Table rootTable;

    // Buttons
    private Button menuButton;
    /**
     * Apart from menuButton, which is toggled through visibility, these buttons are shown or
     * hidden by putting them into their cell field or clearing that cell.
     */
    private Button shopOfferButton;
    private Button subscriptionButton;
    private Button freeGemsButton;
    private Button popupButton;

    // Items (Stacks: icon + label)
    private Stack goldStack, gemsStack, ticketsStack, stellaStack;
    /**
     * Each stack layers an icon image under a padded label container. The gold, gems, stella,
     * tickets and adPoint stacks also carry touch listeners.
     */
    private Stack adPointStack;
    private Stack guildPointStack, pvPointStack, gaPointStack, nwCoinStack;

    // Labels
    private Label goldLabel, gemsLabel, ticketsLabel, stellaLabel;
    private Label adPointLabel;
    private Label guildPointLabel, pvPointLabel, gaPointLabel;
    private Label nwCoinLabel;

    // Cells
    private Cell<Button> shopOfferCell, freeGemsCell, subscriptionCell;
    /**
     * Cells are kept so setRowState can swap actors in and out after the table is built. A cell's
     * actor being null is also the test update uses to skip effects for a counter that is not
     * shown.
     */
    private Cell<Button> popupCell;
    private Cell<Stack> goldCell, gemsCell, ticketsCell, stellaCell;
    private Cell<Stack> adPointCell;
    private Cell<Stack> guildPointCell, pvPointCell, gaPointCell, nwCoinCell;
    /**
     * Trailing cell after the last counter. Its width comes from setRowState's width argument.
     */
    private Cell<?> spacerCell;
    
    // Badge for free gems cooldown
    
    private CooldownBadge cooldownBadge;

    // Resources and pools
    private ResourceBag resources;
    /**
     * True once ensureLoaded has read the pools and sounds from the current batch. loadResources
     * sets it back to false so a new batch is read again.
     */
    private boolean loaded;

    // Pools for FX, filled by ensureLoaded
    private ParticleEffectPool goldInPool, goldChangePool;
    /**
     * Null until ensureLoaded runs. In each pair, the "In" pool spawns above the label and the
     * "Change" pool spawns beside it. The honor pools serve the pv counter.
     */
    private ParticleEffectPool gemsInPool, gemsChangePool;
    private ParticleEffectPool ticketsInPool, ticketsChangePool;
    private ParticleEffectPool adPointInPool, adPointChangePool;
    private ParticleEffectPool honorInPool, honorChangePool;
    private ParticleEffectPool gaInPool, gaChangePool;
    private ParticleEffectPool stellaInPool, stellaChangePool;
    private ParticleEffectPool nwCoinInPool, nwCoinChangePool;

    // Sounds for resource changes
    public SoundPlayer goldSound;
    /**
     * Null until ensureLoaded runs. adPointSound is also played on increases of the ga, nwCoin, pv
     * and stella counters.
     */
    public SoundPlayer gemsSound;
    public SoundPlayer ticketsSound;
    public SoundPlayer adPointSound;

    // Input gating
    private boolean inputEnabled = true;

    // Cache last profile values for delta animations
    private int cachedUserId = -1;
    /**
     * A value of -1 means "not seen yet". update fills these from the first profile it reads, so
     * that first read is not treated as a change. After that, each frame compares them with the
     * profile to tell increases from decreases.
     */
    private int cachedGold = -1;
    private int cachedGems = -1;
    private int cachedTickets = -1;
    private int cachedAdPoint = -1;
    private int cachedGuildPoint = -1;
    private int cachedPvPoint = -1;
    private int cachedGaPoint = -1;
    private int cachedStella = -1;
    private int cachedNwCoin = -1;

    // Animated display values for counters
    private double displayGold = -1;
    /**
     * Displayed values are doubles so that fractional easing steps build up across frames. The
     * float beside each one is its easing factor: it is reset to 0 whenever the target changes and
     * grows each frame up to 1.
     */
    private float goldAnim = 0f;
    private double displayGems = -1;
    private float gemsAnim = 0f;
    private double displayTickets = -1;
    private float ticketsAnim = 0f;
    private double displayAdPoint = -1;
    private float adPointAnim = 0f;
    private double displayGuildPoint = -1;
    private float guildAnim = 0f;
    private double displayPvPoint = -1;
    private float pvAnim = 0f;
    private double displayGaPoint = -1;
    private float gaAnim = 0f;
    private double displayStella = -1;
    private float stellaAnim = 0f;
    private double displayNwCoin = -1;
    private float nwCoinAnim = 0f;
    

    /**
     * Reads the batch only once per loadResources call; later calls return at once. onAdded calls
     * it right after loadResources, and every animate method calls it again so the pools and
     * sounds are set before they are used.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Waits on the batch before any entry is read from it.
        resources.waitUntilLoaded();
        // Effects
        goldInPool = (ParticleEffectPool) resources.getResource(Game.services.goldInEffect);
        goldChangePool = (ParticleEffectPool) resources.getResource(Game.services.goldChangeEffect);
        gemsInPool = (ParticleEffectPool) resources.getResource(Game.services.gemsInEffect);
        gemsChangePool = (ParticleEffectPool) resources.getResource(Game.services.gemsChangeEffect);
        ticketsInPool = (ParticleEffectPool) resources.getResource(Game.services.ticketsInEffect);
        ticketsChangePool = (ParticleEffectPool) resources.getResource(Game.services.ticketsChangeEffect);

        adPointInPool = (ParticleEffectPool) resources.getResource(Game.services.adPointInEffect);
        adPointChangePool = (ParticleEffectPool) resources.getResource(Game.services.adPointChangeEffect);

        honorInPool = (ParticleEffectPool) resources.getResource(Game.services.honorInEffect);
        honorChangePool = (ParticleEffectPool) resources.getResource(Game.services.honorChangeEffect);

        gaInPool = (ParticleEffectPool) resources.getResource(Game.services.gaInEffect);
        gaChangePool = (ParticleEffectPool) resources.getResource(Game.services.gaChangeEffect);

        stellaInPool = (ParticleEffectPool) resources.getResource(Game.services.stellaInEffect);
        stellaChangePool = (ParticleEffectPool) resources.getResource(Game.services.stellaChangeEffect);

        nwCoinInPool = (ParticleEffectPool) resources.getResource(Game.services.nwCoinInEffect);
        nwCoinChangePool = (ParticleEffectPool) resources.getResource(Game.services.nwCoinChangeEffect);

        // Sounds
        goldSound = new SoundPlayer(resources.getResourceTyped(Game.services.goldInSound, Sound.class));
        gemsSound = new SoundPlayer(resources.getResourceTyped(Game.services.gemsInSound, Sound.class));
        ticketsSound = new SoundPlayer(resources.getResourceTyped(Game.services.ticketsInSound, Sound.class));
        adPointSound = new SoundPlayer(resources.getResourceTyped(Game.services.adPointInSound, Sound.class));

        // Set last, so an exception part-way through, such as a failed cast, leaves loaded false
        // and the next call reads everything again.
        loaded = true;
    }

    /**
     * Spawns ad point effects at its label and, for an increase, plays adPointSound. Each animate
     * method below follows this same shape with its own label, pools and sound.
     */
    private void animateAdPoint(boolean up) {
        ensureLoaded();
        spawnEffects(up, adPointLabel, adPointChangePool, adPointInPool);
        if (up) {
            adPointSound.play();
        }
    }

    /**
     * Adds two particle actors taken from the pools, each following anchor on the stage. When up
     * is false, neither block runs, so a decrease produces no effect.
     */
    private void spawnEffects(boolean up, Actor anchor, ParticleEffectPool change, ParticleEffectPool in) {
        // Incoming effect above the anchor
        if (up) {
            ParticleActor effect = new ParticleActor(in.obtain());
            effect.setFollow(anchor, 0, 30);
            stage.addActor(effect);
        }
        // Change effect, offset to the left of the anchor
        if (up) {
            ParticleActor delta = new ParticleActor(change.obtain());
            // The change effect sits at (-25, 25) from the anchor, or at (-30, 25) when the pool
            // passed in is gemsChangePool. The choice is made by reference comparison with that
            // field.
            float dx = -25 + (change == gemsChangePool ? -5 : 0);
            float dy = 25;
            delta.setFollow(anchor, dx, dy);
            stage.addActor(delta);
        }
    }

    /**
     * Works like spawnEffects but takes the change effect's offset from the caller. Stella and
     * nwCoin pass (-30, 30).
     */
    private void spawnEffectsAt(boolean up, Actor anchor, ParticleEffectPool change, ParticleEffectPool in, float dx, float dy) {
        if (up) {
            ParticleActor bg = new ParticleActor(in.obtain());
            bg.setFollow(anchor, 0, 30);
            stage.addActor(bg);
        }
        if (up) {
            ParticleActor delta = new ParticleActor(change.obtain());
            delta.setFollow(anchor, dx, dy);
            stage.addActor(delta);
        }
    }

    /**
     * The ga counter reuses the ad point sound.
     */
    private void animateGaPoint(boolean up) {
        ensureLoaded();
        spawnEffects(up, gaPointLabel, gaChangePool, gaInPool);
        if (up) {
            adPointSound.play();
        }
    }

    private void animateGems(boolean up) {
        ensureLoaded();
        spawnEffects(up, gemsLabel, gemsChangePool, gemsInPool);
        if (up) {
            gemsSound.play();
        }
    }

    private void animateGold(boolean up) {
        ensureLoaded();
        spawnEffects(up, goldLabel, goldChangePool, goldInPool);
        if (up) {
            goldSound.play();
        }
    }

    /**
     * The nwCoin effects use the caller-given offset form, placing the change effect at (-30, 30)
     * from the label.
     */
    private void animateNwCoin(boolean up) {
        ensureLoaded();
        spawnEffectsAt(up, nwCoinLabel, nwCoinChangePool, nwCoinInPool, -30 , 30);
        if (up) {
            adPointSound.play();
        }
    }

    /**
     * The pv counter draws its effects from the honor pools.
     */
    private void animatePvPoint(boolean up) {
        ensureLoaded();
        spawnEffects(up, pvPointLabel, honorChangePool, honorInPool);
        if (up) {
            adPointSound.play();
        }
    }

    private void animateStella(boolean up) {
        ensureLoaded();
        spawnEffectsAt(up, stellaLabel, stellaChangePool, stellaInPool, -30 , 30);
        if (up) {
            adPointSound.play();
        }
    }

    private void animateTickets(boolean up) {
        ensureLoaded();
        spawnEffects(up, ticketsLabel, ticketsChangePool, ticketsInPool);
        if (up) {
            ticketsSound.play();
        }
    }

    /**
     * Collects every effect and sound pointer that ensureLoaded reads, plus the button icons, chat
     * and badge background, into one PointerGroup. Each pointer onAdded or ensureLoaded reads from
     * resources is listed here.
     */
    private void loadResources() {
        // Load resources
        SlarkCommonResources srs = Game.services;
        PointerGroup res = new PointerGroup();
        res.addPointers(
        	// Effects
        	srs.goldChangeEffect, srs.goldInEffect,
        	srs.gemsChangeEffect, srs.gemsInEffect,
        	srs.ticketsChangeEffect, srs.ticketsInEffect,
        	srs.adPointChangeEffect, srs.adPointInEffect,
        	srs.honorChangeEffect, srs.honorInEffect,
        	srs.gaChangeEffect, srs.gaInEffect,
        	srs.stellaInEffect, srs.stellaChangeEffect,
			srs.nwCoinInEffect, srs.nwCoinChangeEffect
        );
        // Sounds
        res.addPointers(srs.goldInSound, srs.gemsInSound, srs.ticketsInSound, srs.adPointInSound);
        res.addPointers(Game.services.commonDiscountIcon, Game.services.commonDiscountIconDown);
        res.addPointers(Game.services.commonNoelIcon, Game.services.commonNoelIconDown);
        res.addPointers(Game.services.commonSubsIcon, Game.services.commonSubsIconDown);
        res.addPointer(Game.services.commonChat);
        res.addPointer(Game.services.badgeBackground);
        
        // Replaces resources with the new batch and clears loaded, so the next ensureLoaded call
        // reads from this batch.
        resources = Game.resources.batchOf(res);
        loaded = false;
    }

    // Helper: set visibility and input for rows via booleans
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint) {
        setRowState(menu, gold, gems, tickets, adPoint, 0f);
    }

    /**
     * The trailing 0f resolves this call to the overload that takes (six flags, Float width).
     */
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, 0f);
    }

    // Overload without popup
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Boolean gaPoint, Boolean stella, Boolean nwCoin, Float width, Boolean freeGems, Boolean shopOffer, Boolean subscription) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, pvPoint, gaPoint, stella, nwCoin, width, freeGems, shopOffer, subscription, false);
    }

    /**
     * For each item, null leaves it as it is, true puts its actor into its cell and false empties
     * the cell. The table is made visible first, and input is enabled last.
     */
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Boolean gaPoint, Boolean stella, Boolean nwCoin, Float width, Boolean freeGems, Boolean shopOffer, Boolean subscription, Boolean popup) {
        rootTable.setVisible(true);

        if (menu != null) {
            menuButton.setVisible(menu);
        }

        // Shop Offer control
        if (shopOffer != null) {
            shopOfferCell.setActor(shopOffer ? shopOfferButton : null);
        }

        // Subscription control
        if (subscription != null) {
            subscriptionCell.setActor(subscription ? subscriptionButton : null);
        }

        // Popup control
        if (popup != null) {
            popupCell.setActor(popup ? popupButton : null);
        }

        // Free Gems control
        if (freeGems != null) {
            freeGemsCell.setActor(freeGems ? freeGemsButton : null);
        }

        if (gold != null) {
            goldCell.setActor(gold ? goldStack : null);
        }
        if (gems != null) {
            gemsCell.setActor(gems ? gemsStack : null);
            // Gems and tickets toggle their left padding and the point counters toggle their right
            // padding, so an emptied cell drops the 10 or 20 pixel gap it adds when shown. Padding
            // set in onAdded on the other side stays in place.
            gemsCell.padLeft(gems ? 10 : 0);
        }
        if (tickets != null) {
            ticketsCell.setActor(tickets ? ticketsStack : null);
            ticketsCell.padLeft(tickets ? 10 : 0);
        }
        if (adPoint != null) {
            adPointCell.setActor(adPoint ? adPointStack : null);
            adPointCell.padRight(adPoint ? 20 : 0);
        }
        if (guildPoint != null) {
            guildPointCell.setActor(guildPoint ? guildPointStack : null);
            guildPointCell.padRight(guildPoint ? 20 : 0);
        }
        if (pvPoint != null) {
            pvPointCell.setActor(pvPoint ? pvPointStack : null);
            pvPointCell.padRight(pvPoint ? 20 : 0);
        }
        if (gaPoint != null) {
            gaPointCell.setActor(gaPoint ? gaPointStack : null);
            gaPointCell.padRight(gaPoint ? 20 : 0);
        }
        if (gaPoint != null) {
            gaPointCell.setActor(gaPoint ? gaPointStack : null);
            gaPointCell.padRight(gaPoint ? 20 : 0);
        }
        if (stella != null) {
            stellaCell.setActor(stella ? stellaStack : null);
            stellaCell.padRight(stella ? 20 : 0);
        }
        if (nwCoin != null) {
            nwCoinCell.setActor(nwCoin ? nwCoinStack : null);
            nwCoinCell.padRight(nwCoin ? 20 : 0);
        }
        if (width != null) {
            // For example, a width of 40 sets the trailing spacer to 40 pixels. The table is then
            // invalidated so the new width takes effect in its next layout.
            spacerCell.width(width);
            rootTable.invalidate();
        }
        // Every call turns input back on, even while an ad point toast has turned it off.
        enableInput();
    }

    // Overload with nwCoin defaulting to false
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Boolean gaPoint, Boolean stella, Float width, Boolean freeGems, Boolean shopOffer, Boolean subscription) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, pvPoint, gaPoint, stella, false, width, freeGems, shopOffer, subscription);
    }

    // Overload with stella defaulting to false
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Boolean gaPoint, Float width, Boolean freeGems, Boolean shopOffer, Boolean subscription) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, pvPoint, gaPoint, false, width, freeGems, shopOffer, subscription);
    }

    /**
     * The shorter overloads pass false, not null, for every item they don't name, so each call
     * hides those items. All of them hide freeGems, shopOffer, subscription, nwCoin and the popup.
     */
    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Boolean gaPoint, Float width) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, pvPoint, gaPoint, false, width, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false));
    }

    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Boolean pvPoint, Float width) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, pvPoint, false, false, width, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false));
    }

    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Boolean guildPoint, Float width) {
        setRowState(menu, gold, gems, tickets, adPoint, guildPoint, false, false, false, width, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false));
    }

    public void setRowState(Boolean menu, Boolean gold, Boolean gems, Boolean tickets, Boolean adPoint, Float width) {
        setRowState(menu, gold, gems, tickets, adPoint, false, false, false, false, width, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false));
    }

    /**
     * Gems follows gold here. For example, setRowState(true, true, 0f) shows the menu, gold and
     * gems, hides every other item and sets the spacer width to 0.
     */
    public void setRowState(Boolean menu, Boolean gold, Float width) {
        setRowState(menu, gold, gold, false, false, false, width);
    }

    // Show cooldown badge on free gems button
    public void showCooldown(long endTime, int iconIndex) {
        // Forwards to the badge that onAdded placed on the free gems button and left hidden.
        cooldownBadge.show(endTime, iconIndex);
    }

    // External trigger to pulse gems FX
    public void pulseGems() {
        // Calls animateGems directly, so unlike update it fires whether or not the gems cell is
        // shown, and it always plays the gems sound.
        animateGems(true);
    }
    
    @Override
    protected void onAdded() {
        loadResources();

        ensureLoaded();

        rootTable = Game.uiController.createTable();
        rootTable.top().left();
        // Table.pad takes top, left, bottom, right, so the GameConfig offsets give equal top and
        // bottom and equal left and right insets.
        rootTable.pad(GameConfig.offsetY, GameConfig.offsetX, GameConfig.offsetY, GameConfig.offsetX);

        // The labels start with no text; update fills them once a profile is present.
        goldLabel = Game.uiController.createNormalLabel(null, 8);
        gemsLabel = Game.uiController.createNormalLabel(null, 8);
        ticketsLabel = Game.uiController.createNormalLabel(null, 8);
        adPointLabel = Game.uiController.createNormalLabel(null, 8);
        guildPointLabel = Game.uiController.createNormalLabel(null, 8);
        pvPointLabel = Game.uiController.createNormalLabel(null, 8);
        gaPointLabel = Game.uiController.createNormalLabel(null, 8);
        stellaLabel = Game.uiController.createNormalLabel(null, 8);
        nwCoinLabel = Game.uiController.createNormalLabel(null, 8);

        // Open-menu button on the left
        menuButton = new Button(Game.uiController.buttonStyleIconB);
        // The menu button goes back through the scene manager rather than opening a menu scene.
        rootTable.add(menuButton).padLeft(15).padTop(5);
        menuButton.addListener(new ChangeListener() {
			@Override public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled) {
					return;
				}
				Game.sceneManager.handleBack();
			}
        });

        // Spacer to push items to the right
        rootTable.add().expandX().fillX();

        // Popup button
        popupButton = Game.uiController.createButton(
            resources.getResourceTyped(Game.services.commonNoelIcon, TextureRegion.class),
            resources.getResourceTyped(Game.services.commonNoelIconDown, TextureRegion.class));
        // Because the expanding spacer sits before it, this cell and every cell added after it are
        // pushed to the right edge.
        popupCell = rootTable.add(popupButton).padLeft(10).right().padTop(4);

        // Shop Offer button
        shopOfferButton = Game.uiController.createButton(
            resources.getResourceTyped(Game.services.commonDiscountIcon, TextureRegion.class),
            resources.getResourceTyped(Game.services.commonDiscountIconDown, TextureRegion.class));
        // The shop offer and subscription buttons are fixed at 64 by 64. The popup and free gems
        // buttons take their size from their own content.
        shopOfferCell = rootTable.add(shopOfferButton).padLeft(10).right().padTop(4).size(64);

        // Subscription button next to Shop Offer
        subscriptionButton = Game.uiController.createButton(
            resources.getResourceTyped(Game.services.commonSubsIcon, TextureRegion.class),
            resources.getResourceTyped(Game.services.commonSubsIconDown, TextureRegion.class));
        subscriptionCell = rootTable.add(subscriptionButton).padLeft(10).right().padTop(4).size(64);

        // Free Gems button
        freeGemsButton = new Button(Game.uiController.buttonStylePlain);
        freeGemsCell = rootTable.add(freeGemsButton).padLeft(10).right().padTop(4);

        cooldownBadge = new CooldownBadge(resources);
        cooldownBadge.setVisible(false);
        // The negative pads let the badge spill 100 pixels past each side of the button and 80
        // below it, with its size clamped between the given min and max.
        freeGemsButton.add(cooldownBadge).padLeft(-100).padRight(-100).padBottom(-80).bottom().maxHeight(60).maxWidth(150).minWidth(20);

        // Build resource items (label on top, background below)
        goldStack = new Stack();
        goldStack.add(Game.uiController.imageStar1);
        Container<Label> goldLabCont = new Container<Label>();
        // The label container's left pad shifts the number to the right of the icon drawn beneath
        // it. Each counter uses its own amount, such as 55 here and 70 for gems.
        goldLabCont.fill().padLeft(55).padBottom(0);
        goldLabCont.setActor(goldLabel);
        goldStack.add(goldLabCont);
        goldCell = rootTable.add(goldStack).padLeft(10).right().padTop(4);

        gemsStack = new Stack();
        gemsStack.add(Game.uiController.imageStar2);
        Container<Label> gemLabCont = new Container<Label>();
        gemLabCont.fill().padLeft(70).padBottom(0); // align gem count
        gemLabCont.setActor(gemsLabel);
        gemsStack.add(gemLabCont);
        gemsCell = rootTable.add(gemsStack).padLeft(10).right().padTop(4);

        ticketsStack = new Stack();
        ticketsStack.add(Game.uiController.imageStar3);
        Container<Label> ticketsLabCont = new Container<Label>();
        ticketsLabCont.fill().padLeft(48).padBottom(0);
        ticketsLabCont.setActor(ticketsLabel);
        ticketsStack.add(ticketsLabCont);
        ticketsCell = rootTable.add(ticketsStack).padLeft(10).right();

        // Place Stella next to adPoint and push Nw Coin to the end
        stellaStack = new Stack();
        stellaStack.add(Game.uiController.imageIconD);
        Container<Label> stellaLabCont = new Container<Label>();
        stellaLabCont.fill().padLeft(60).padBottom(0);
        stellaLabCont.setActor(stellaLabel);
        stellaStack.add(stellaLabCont);
        // The stella and nwCoin cells add 10 on top and 5 below, unlike the other counter cells.
        stellaCell = rootTable.add(stellaStack).padTop(10).padLeft(10).right().padRight(10).padBottom(5);

        // ad point
        adPointStack = new Stack();
        adPointStack.add(Game.uiController.imageStar4);
        Container<Label> adPointLabCont = new Container<Label>();
        adPointLabCont.fill().padLeft(48).padBottom(0);
        adPointLabCont.setActor(adPointLabel);
        adPointStack.add(adPointLabCont);
        adPointCell = rootTable.add(adPointStack).padLeft(10).right().padRight(10);

        guildPointStack = new Stack();
        guildPointStack.add(Game.uiController.imageIconA);
        Container<Label> guildPointLabCont = new Container<Label>();
        guildPointLabCont.fill().padLeft(58).padBottom(0);
        guildPointLabCont.setActor(guildPointLabel);
        guildPointStack.add(guildPointLabCont);
        guildPointCell = rootTable.add(guildPointStack).padLeft(10).right().padRight(10);

        pvPointStack = new Stack();
        pvPointStack.add(Game.uiController.imageIconB);
        Container<Label> pvPointLabCont = new Container<Label>();
        pvPointLabCont.fill().padLeft(64).padBottom(0);
        pvPointLabCont.setActor(pvPointLabel);
        pvPointStack.add(pvPointLabCont);
        pvPointCell = rootTable.add(pvPointStack).padLeft(10).right().padRight(10);

        gaPointStack = new Stack();
        gaPointStack.add(Game.uiController.imageIconC);
        Container<Label> gaPointLabCont = new Container<Label>();
        gaPointLabCont.fill().padLeft(86).padBottom(0);
        gaPointLabCont.setActor(gaPointLabel);
        gaPointStack.add(gaPointLabCont);
        gaPointCell = rootTable.add(gaPointStack).padLeft(10).right().padRight(10);

        nwCoinStack = new Stack();
        nwCoinStack.add(Game.uiController.imageIconE);
        Container<Label> nwCoinLabCont = new Container<Label>();
        nwCoinLabCont.fill().padLeft(60).padBottom(0);
        nwCoinLabCont.setActor(nwCoinLabel);
        nwCoinStack.add(nwCoinLabCont);
        nwCoinCell = rootTable.add(nwCoinStack).padTop(10).padLeft(10).right().padRight(10).padBottom(5);

        // Trailing spacer whose width is set through setRowState
        spacerCell = rootTable.add();

        // Sizes the table to the stage, so top().left() anchors its contents to the top-left
        // corner inside the GameConfig padding.
        rootTable.setFillParent(true);
        stage.addActor(rootTable);

        // Hook listeners
        
        shopOfferButton.addListener(new ChangeListener() {
			@Override public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled) {
					return;
				}
				// Each click pushes a fresh ShopOfferScene.
				Game.sceneManager.pushScene(new ShopOfferScene());
			}
		});

        subscriptionButton.addListener(new ChangeListener() {
			@Override public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled) {
					return;
				}
				Game.sceneManager.pushScene(new SubscriptionScene());
				AnalyticsLogger.logIapShopOpen();
			}
		});

        freeGemsButton.addListener(new ChangeListener() {
			@Override public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled) {
					return;
				}
				Game.sceneManager.pushScene(new FreeGemsScene());
				AnalyticsLogger.logFreeGemsStop();
			}
		});

        popupButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!inputEnabled) {
					return;
				}
				// Hands off to PopupScheduler, which picks the popup to show.
				PopupScheduler.showRandomPopup();
			}
		});

        goldStack.addListener(new InputListener() {
			// Returning true claims the touch so touchUp reaches this listener. The shared icon
			// image is tinted gray while pressed.
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return false;
                }
                Game.uiController.imageStar1.setColor(Color.GRAY);
                return true;
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return;
                }
                Game.uiController.imageStar1.setColor(Color.WHITE);
				// Restores the tint, then opens the cash shop on its Gold tab and logs the shop
				// opening.
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Gold));
				AnalyticsLogger.logIapShopOpen();
			}
		});

        gemsStack.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return false;
                }
                Game.uiController.imageStar2.setColor(Color.GRAY);
                return true;
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return;
                }
                Game.uiController.imageStar2.setColor(Color.WHITE);
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Gems));
				AnalyticsLogger.logIapShopOpen();
			}
		});

        stellaStack.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return false;
                }
                Game.uiController.imageIconD.setColor(Color.GRAY);
                return true;
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return;
                }
                Game.uiController.imageIconD.setColor(Color.WHITE);
				Game.sceneManager.pushScene(new CashShopScene(CashShopScene.ShopTab.Stella));
				AnalyticsLogger.logIapShopOpen();
			}
		});

        ticketsStack.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return false;
                }
                Game.uiController.imageStar3.setColor(Color.GRAY);
                return true;
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return;
                }
                Game.uiController.imageStar3.setColor(Color.WHITE);
				// If the current scene is already a tickets CraftingScene, no new one is pushed,
				// so repeated taps don't stack identical screens.
				Scene activeScene = Game.sceneManager.getCurrentScene();
				boolean should = true;
				if (activeScene != null && activeScene instanceof CraftingScene) {
					CraftingScene craftingScreen = (CraftingScene) activeScene;
					if ( craftingScreen.getCraftType() == CraftingScene.CraftType.Tickets) {
						should = false;
					}
				}
				if (should) {
					Game.sceneManager.pushScene(new CraftingScene(CraftingScene.CraftType.Tickets));
					AnalyticsLogger.logShopTicketsClick();
				}
			}
		});

        adPointStack.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return false;
                }
                Game.uiController.imageStar4.setColor(Color.GRAY);
                return true;
			}
			@Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!inputEnabled) {
                    return;
                }
                Game.uiController.imageStar4.setColor(Color.WHITE);
                // Blocks every button on the bar while the description toast is up.
                disableInput();
                String msg = Game.tModel.ad_point_bar_description;
                // The same description string is passed for both text arguments, and the callback
                // turns input back on when the toast completes.
                Toast2.showMessageWithCallback(msg, msg, new Runnable() {
                    @Override
                    public void run() {
                        enableInput();
                    }
                });
			}
		});

        // Start hidden; scenes will call setRowState to show appropriate items
        hideElements();
    }

    /**
     * Releases the whole batch, so the pools, sounds and icon textures read from it are not usable
     * afterwards.
     */
    @Override
    public void dispose() {
        resources.dispose();
    }

    @Override
    public void update(float deltaTime) {
        resources.update();

        Profile profile = Game.profile;
        if (profile != null) {
            int userId = profile.getUserId();
            // Each counter value is read through reveal before any comparison.
            int gold = profile.gold.reveal();
            int gems = profile.gems.reveal();
            int tickets = profile.tickets.reveal();
            int adPoint = profile.adPoint.reveal();
            int guildPoint = profile.guildPoint.reveal();
            int pvPoint = profile.pvPoint.reveal();
            int gaPoint = profile.gaPoint.reveal();
            int stella = profile.stella.reveal();
            int nwCoin = profile.nwCoin.reveal();

            // A different user id, including the first profile read when cachedUserId is still -1,
            // resets the cache to the current values. No effects fire for this switch.
            if (userId != cachedUserId) {
                cachedUserId = userId;
                cachedGold = gold;
                cachedGems = gems;
                cachedTickets = tickets;
                cachedAdPoint = adPoint;
                cachedGuildPoint = guildPoint;
                cachedPvPoint = pvPoint;
                cachedGaPoint = gaPoint;
                cachedStella = stella;
                cachedNwCoin = nwCoin;
                // Offsetting each display value by 1 makes it differ from its target, so the
                // easing block runs and writes the label. For example, with gold 500, displayGold
                // 501 and deltaTime 0.1, the factor is 0.1 and the display becomes 500.9. That is
                // within 1 of the target, so it snaps to 500.
                displayGold = gold + 1; // force animation
                displayGems = gems + 1;
                displayTickets = tickets + 1;
                displayAdPoint = adPoint + 1;
                displayGuildPoint = guildPoint + 1;
                displayPvPoint = pvPoint + 1;
                displayGaPoint = gaPoint + 1;
                displayStella = stella + 1;
                displayNwCoin = nwCoin + 1;
            }

            // Fills any cache slot still at the -1 sentinel, so the first value seen for a counter
            // is not taken as a change.
            if (cachedGold < 0) {
                cachedGold = gold;
            }
            if (cachedGems < 0) {
                cachedGems = gems;
            }
            if (cachedTickets < 0) {
                cachedTickets = tickets;
            }
            if (cachedAdPoint < 0) {
                cachedAdPoint = adPoint;
            }
            if (cachedGuildPoint < 0) {
                cachedGuildPoint = guildPoint;
            }
            if (cachedPvPoint < 0) {
                cachedPvPoint = pvPoint;
            }
            if (cachedGaPoint < 0) {
                cachedGaPoint = gaPoint;
            }
            if (cachedStella < 0) {
                cachedStella = stella;
            }
            if (cachedNwCoin < 0) {
                cachedNwCoin = nwCoin;
            }

            // An effect is spawned only when the gold cell holds its stack, but the cache and
            // easing factor update either way. This keeps hidden counters from replaying old
            // changes once they are shown.
            if (gold != cachedGold) {
                if (goldCell.getActor() != null) {
                    animateGold(gold > cachedGold);
                }
                cachedGold = gold;
                goldAnim = 0f; // reset animation when gold changes
            }

            if (gems != cachedGems) {
                if (gemsCell.getActor() != null) {
                    animateGems(gems > cachedGems);
                }
                cachedGems = gems;
                gemsAnim = 0f; // reset animation when gems changes
            }

            if (tickets != cachedTickets) {
                if (ticketsCell.getActor() != null) {
                    animateTickets(tickets > cachedTickets);
                }
                cachedTickets = tickets;
                ticketsAnim = 0f; // reset animation when tickets changes
            }

            if (adPoint != cachedAdPoint) {
                if (adPointCell.getActor() != null) {
                    animateAdPoint(adPoint > cachedAdPoint);
                }
                cachedAdPoint = adPoint;
                adPointAnim = 0f; // reset animation when ad point changes
            }

            if (pvPoint != cachedPvPoint) {
                if (pvPointCell.getActor() != null) {
                    animatePvPoint(pvPoint > cachedPvPoint);
                }
                cachedPvPoint = pvPoint;
                pvAnim = 0f; // reset animation when honor changes
            }

            if (gaPoint != cachedGaPoint) {
                if (gaPointCell.getActor() != null) {
                    animateGaPoint(gaPoint > cachedGaPoint);
                }
                cachedGaPoint = gaPoint;
                gaAnim = 0f; // reset animation when ga changes
            }

            if (stella != cachedStella) {
                if (stellaCell.getActor() != null) {
                    animateStella(stella > cachedStella);
                }
                cachedStella = stella;
                stellaAnim = 0f; // reset animation when stella changes
            }
            if (nwCoin != cachedNwCoin) {
                if (nwCoinCell.getActor() != null) {
                    animateNwCoin(nwCoin > cachedNwCoin);
                }
                cachedNwCoin = nwCoin;
                nwCoinAnim = 0f; // reset animation when nw coin changes
            }

            // Animate displayed counters towards actual values
            // Gold animation
            if (displayGold != gold) {
                // The factor grows with summed frame time and moves the display that fraction of
                // the remaining gap. For example, going from 100 to 200 at 0.1s frames gives a
                // factor of 0.1 and a display of 110, then 0.2 and 128. Once the factor reaches 1,
                // the display lands on the target in one step.
                goldAnim = Math.min(1f, goldAnim + deltaTime * FULL_RATE);
                displayGold += (gold - displayGold) * goldAnim;
                // Snaps to the target once within 1, so the loop stops instead of creeping closer
                // forever.
                if (Math.abs(gold - displayGold) < 1) {
                    displayGold = gold;
                }
                // The eased value is truncated to an int for display, so a rising count shows each
                // whole number it passes.
                goldLabel.setText(TextFormat.formatGrouped((int)displayGold));
            }

            // Gems animation
            if (displayGems != gems) {
                gemsAnim = Math.min(1f, gemsAnim + deltaTime * HALF_RATE);
                displayGems += (gems - displayGems) * gemsAnim;
                if (Math.abs(gems - displayGems) < 1) {
                    displayGems = gems;
                }
                gemsLabel.setText(TextFormat.formatGrouped((int)displayGems));
            }

            // Tickets animation
            if (displayTickets != tickets) {
                ticketsAnim = Math.min(1f, ticketsAnim + deltaTime * HALF_RATE_2);
                displayTickets += (tickets - displayTickets) * ticketsAnim;
                if (Math.abs(tickets - displayTickets) < 1) {
                    displayTickets = tickets;
                }
                ticketsLabel.setText(TextFormat.formatGrouped((int)displayTickets));
            }

            // Ad point animation
            if (displayAdPoint != adPoint) {
                adPointAnim = Math.min(1f, adPointAnim + deltaTime * HALF_RATE_2);
                displayAdPoint += (adPoint - displayAdPoint) * adPointAnim;
                if (Math.abs(adPoint - displayAdPoint) < 1) {
                    displayAdPoint = adPoint;
                }
                adPointLabel.setText(TextFormat.formatGrouped((int)displayAdPoint));
            }

            // Guild point animation
            if (displayGuildPoint != guildPoint) {
                guildAnim = Math.min(1f, guildAnim + deltaTime * HALF_RATE_2);
                displayGuildPoint += (guildPoint - displayGuildPoint) * guildAnim;
                if (Math.abs(guildPoint - displayGuildPoint) < 1) {
                    displayGuildPoint = guildPoint;
                }
                guildPointLabel.setText(TextFormat.formatGrouped((int)displayGuildPoint));
            }

            // PvPoint animation
            if (displayPvPoint != pvPoint) {
                pvAnim = Math.min(1f, pvAnim + deltaTime * HALF_RATE_2);
                displayPvPoint += (pvPoint - displayPvPoint) * pvAnim;
                if (Math.abs(pvPoint - displayPvPoint) < 1) {
                    displayPvPoint = pvPoint;
                }
                pvPointLabel.setText(TextFormat.formatGrouped((int)displayPvPoint));
            }

            if (displayGaPoint != gaPoint) {
                gaAnim = Math.min(1f, gaAnim + deltaTime * HALF_RATE_2);
                displayGaPoint += (gaPoint - displayGaPoint) * gaAnim;
                if (Math.abs(gaPoint - displayGaPoint) < 1) {
                    displayGaPoint = gaPoint;
                }
                gaPointLabel.setText(TextFormat.formatGrouped((int)displayGaPoint));
            }

            // Stella animation
            if (displayStella != stella) {
                stellaAnim = Math.min(1f, stellaAnim + deltaTime * HALF_RATE_2);
                displayStella += (stella - displayStella) * stellaAnim;
                if (Math.abs(stella - displayStella) < 1) {
                    displayStella = stella;
                }
                // Stella and nwCoin are written with TextFormat.format, while the other counters
                // use formatGrouped.
                stellaLabel.setText(TextFormat.format((int)displayStella));
            }
            // Nw Coin animation
            if (displayNwCoin != nwCoin) {
                nwCoinAnim = Math.min(1f, nwCoinAnim + deltaTime * HALF_RATE_2);
                displayNwCoin += (nwCoin - displayNwCoin) * nwCoinAnim;
                if (Math.abs(nwCoin - displayNwCoin) < 1) {
                    displayNwCoin = nwCoin;
                }
                nwCoinLabel.setText(TextFormat.format((int)displayNwCoin));
            }
        }
    }

    /**
     * Registers the bar's buttons and main counter stacks with the navigator and gives each the
     * same weight. It then links them into one chain through the second neighbor slot of
     * setNeighbors.
     */
    public void registerFocus(FocusNavigator fn) {
        fn.addFocusable(menuButton);
        fn.addFocusable(shopOfferButton);
        fn.addFocusable(freeGemsButton);
        fn.addFocusable(goldStack);
        fn.addFocusable(gemsStack);
        fn.addFocusable(ticketsStack);
        fn.addFocusable(adPointStack);
        fn.addFocusable(stellaStack);
        fn.addFocusable(shopOfferButton);
        fn.addFocusable(subscriptionButton);
        fn.addFocusable(popupButton);

        // The weight is a quarter of the scaled screen height, rounded; for example, a scaled
        // height of 720 gives 180.
        int step = MathUtils.round(GameConfig.scaledHeight / 4f);
        fn.setWeight(menuButton, step);
        fn.setWeight(shopOfferButton, step);
        fn.setWeight(subscriptionButton, step);
        fn.setWeight(freeGemsButton, step);
        fn.setWeight(goldStack, step);
        fn.setWeight(gemsStack, step);
        fn.setWeight(ticketsStack, step);
        fn.setWeight(adPointStack, step);
        fn.setWeight(stellaStack, step);
        fn.setWeight(popupButton, step);

        // The chain runs menu, shop offer, subscription, popup, free gems, gold, gems, tickets, ad
        // point, stella. The other neighbor slots are left null.
        fn.setNeighbors(menuButton, null, shopOfferButton, null, null);
        fn.setNeighbors(shopOfferButton, null, subscriptionButton, null, null);
        fn.setNeighbors(subscriptionButton, null, popupButton, null, null);
        fn.setNeighbors(popupButton, null, freeGemsButton, null, null);
        fn.setNeighbors(freeGemsButton, null, goldStack, null, null);
        fn.setNeighbors(goldStack, null, gemsStack, null, null);
        fn.setNeighbors(gemsStack, null, ticketsStack, null, null);
        fn.setNeighbors(ticketsStack, null, adPointStack, null, null);
        fn.setNeighbors(adPointStack, null, stellaStack, null, null);
    }

    /**
     * Every listener on the bar checks this flag, so both button clicks and stack touches are
     * ignored until enableInput or setRowState runs.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Removes the counters' actors from their cells, so update spawns no effects for them until
     * setRowState restores them.
     */
    public void hideElements() {
        // Also hides the whole table and the menu button; setRowState makes the table visible
        // again.
        rootTable.setVisible(false);
        menuButton.setVisible(false);

        freeGemsCell.setActor(null);
        goldCell.setActor(null);
        gemsCell.setActor(null);
        ticketsCell.setActor(null);
        adPointCell.setActor(null);
        guildPointCell.setActor(null);
        pvPointCell.setActor(null);
        gaPointCell.setActor(null);
        stellaCell.setActor(null);
        nwCoinCell.setActor(null);
    }

    // Hide cooldown badge overlay
    public void hideCooldown() {
        // Hides the badge that showCooldown revealed.
        cooldownBadge.hide();
    }

    /**
     * Toggles only the menu button's visibility and leaves the cells and the input flag unchanged.
     */
    public void setMenuVisible(boolean visible) {
        menuButton.setVisible(visible);
    }

    /**
     * Shows the menu, gold and gems, hides every other item and sets the spacer width to 0,
     * through the three-argument setRowState.
     */
    public void showDefault() {
        showFlags( true, true );
    }

    /**
     * Like showDefault, but lets the caller pass the menu flag; null leaves the menu button as it
     * is.
     */
    public void showWithFlag(Boolean menu) {
        showFlags( menu, true );
    }

    public void showFlags(Boolean menu, Boolean gold) {
        setRowState( menu, gold, 0f);
    }

    /**
     * Passes gems and tickets through, hides ad point and every later item, and sets the spacer
     * width to 0.
     */
    public void showSubset(Boolean menu, Boolean gold, Boolean gems, Boolean tickets) {
        setRowState( menu, gold, gems, tickets, false, false, 0f);
    }

}
