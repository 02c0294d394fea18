package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.CampaignMapPointerText;
import com.talvovex.slark.dynamic.model.CampaignMapText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.LevelBackgroundText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.OnlineBotDetailsText;
import com.talvovex.slark.dynamic.model.OnlineBotText;
import com.talvovex.slark.dynamic.model.OnlineLevelDetailsText;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightDynamicIndex;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

// Index of the game's dynamic data and the records built from its text models.
public class DynamicIndex {

    public static class OnlineBotEntry {
        public final String levelId;
        public final int hard;
        public final String displayName;
        public final int rating;
        private OnlineBotDetails details;

        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;

        public OnlineBotEntry(FileHandleResolver resolver, Json json, OnlineBotText o) {
    		// The level id is interned so equal ids share one String instance. A null lid throws
    		// here.
    		this.levelId     = o.lid.intern();
    		this.hard = o.hard;
    		this.displayName = localize((String) identity(o.name));
    		this.rating      = o.rating;

    		this.resolver    = resolver;
    		this.json        = json;
    		this.detailsPath = o.details;
        }

        // Details are parsed on first access; the loader references are released afterwards.
        public OnlineBotDetails getDetails() {
            if (details == null) {
            	OnlineBotDetailsText detailsText = json.fromJson(OnlineBotDetailsText.class, resolver.resolve(detailsPath));
            	this.details = new OnlineBotDetails(detailsText);
            	this.resolver = null;
            	this.json = null;
            	this.detailsPath = null;
            }
            return details;
        }
    }

    public static class AcademyTabs {
        public final AcademyTab[] tabs;

        public AcademyTabs(AcademyText o) {
        	// The tab array has the same length and order as the source tabs. A null tabs array
        	// throws.
        	tabs = new AcademyTab[o.tabs.length];
        	for (int i = 0, len = tabs.length; i < len; i++) {
        		tabs[i] = new AcademyTab(o.tabs[i]);
        	}
        }

        public static class AcademyTab {
        	public final String name;
        	public final String[] inCampaignLevels;
        	public final boolean openAtFirst;
        	public final String list[];
        	/**
        	 * payment and haveOneItems are not final, so they can change after construction.
        	 */
        	public int payment;
        	public String haveOneItems[];

        	public AcademyTab(AcademyText.AcademyTabText o) {
        		this.name = localize(o.name);
        		this.inCampaignLevels = localizeAll(o.in_campaign_levels_to_see);
        		this.openAtFirst = o.open_at_first;
        		this.list = localizeAll(o.list);
        		this.payment = o.payment;
        		this.haveOneItems = localizeAll(o.have_one_items);
        	}
        }
    }

    public static class OnlineLevel extends LevelBase {
        public final OnlineLevelDetails details;

        public OnlineLevel(FileHandleResolver rs, Json json, LevelText o) {
    		super(o, new ResourcePointer(OnlineLevelInGame.class, o.ingame_details, false));

    		// Unlike CampaignLevel, the details file is parsed right away, so a missing or
    		// malformed file fails the constructor.
    		OnlineLevelDetailsText detailsText = json.fromJson(OnlineLevelDetailsText.class, rs.resolve(o.details));
    		this.details = new OnlineLevelDetails(json, detailsText);
        }
    }

    public static class CampaignMapPointer {
        public final String levelId;
        public final String displayName;
        public final String description;
        public final ResourcePointer smallBackground;
        public final CampaignMap map;

        public CampaignMapPointer(FileHandleResolver rs, Json json, CampaignMapPointerText o) {
    		this.levelId    = o.lid.intern();
    		this.displayName = localize(o.name);
    		this.description = localize(o.description);
    		// smallBackground stays null when the text model has no small background.
    		this.smallBackground = o.small_background != null ? loadCharacter(o.small_background) : null;

    		// The map file is parsed in the constructor, and the map is given this pointer's level
    		// id.
    		CampaignMapText mapText = json.fromJson(CampaignMapText.class, rs.resolve(o.map));
    		this.map = new CampaignMap(levelId, mapText);
        }
    }

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver rs, Json json, LevelText o) {
    		// Boss levels point their in-game data at CampaignLevelInGame, the same class campaign
    		// levels use.
    		super(o, new ResourcePointer(CampaignLevelInGame.class, o.ingame_details, false));

    		// Boss details are parsed in the constructor too, not on demand.
    		BossLevelDetailsText detailsText = json.fromJson(BossLevelDetailsText.class, rs.resolve(o.details));
    		this.details = new BossLevelDetails(json, detailsText);
        }
    }

    public static class CampaignLevel extends LevelBase implements Refreshable {
        public final boolean inMainFlow;
        public final int flowIndex;
        private CampaignLevelDetails details;

        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;

        public CampaignLevel(FileHandleResolver rs, int flowIndex, Json json, CampaignLevelText o) {
    		super(o, new ResourcePointer(CampaignLevelInGame.class, o.ingame_details, false));

    		this.inMainFlow = o.in_main_flow;
    		// Levels outside the main flow always get -1, whatever index the caller passed.
    		this.flowIndex = inMainFlow ? flowIndex : -1;

    		this.resolver = rs;
    		this.json = json;
    		this.detailsPath = o.details;
        }

        // Details are parsed on first access; the loader references are released afterwards.
        public CampaignLevelDetails getDetails() {
            if (details == null) {
            	CampaignLevelDetailsText detailsText = json.fromJson(CampaignLevelDetailsText.class, this.resolver.resolve(this.detailsPath));
            	this.details = new CampaignLevelDetails(json, detailsText);
            	this.resolver = null;
            	this.json = null;
            	this.detailsPath = null;
            }
            return details;
        }

		@Override
		public void refresh() {
			this.getDetails();
		}
    }

    public static class LevelBase {
        public final String lid;
        public final String name;
        public final ResourcePointer ingameDetails;

        public LevelBase(LevelText o, ResourcePointer ingame) {
    		// Interned like the other ids. Every level text must carry a non-null lid.
    		this.lid       = o.lid.intern();
    		this.name      = localize(o.name);
    		this.ingameDetails = ingame;
        }
    }

    public static class CampaignTalk {
        public final String who;
        public final int side;
        public final String say;

        public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText o) {
    		// who must be non-null, as it is interned without a check.
    		this.who  = o.who.intern();
    		this.side = o.side;
    		this.say  = localize(o.say);
        }
    }

    public static class LevelBackground {
        public final ResourcePointer back;
        public final ResourcePointer front;
        public final float backDy;
        public final float frontDy;
        
        /**
         * back and front are passed to loadCharacter with no null check, so both must be present.
         */
        public LevelBackground(LevelBackgroundText o) {
    		this.back = loadCharacter(o.back);
    		this.front = loadCharacter(o.front);
    		this.backDy = o.back_dy;
    		this.frontDy = o.front_dy;
        }
    }

	public static class CommonEntry {
		public final String lid;
		public final String name;
		public final ResourcePointer icon;
		
        public CommonEntry(CommonText o) {
        	// Each field is null when its source field is null, unlike LevelBase, which requires
        	// lid.
        	this.lid = o.lid != null ? o.lid.intern() : null;
        	this.name = o.name != null ? localize(o.name) : null;
        	this.icon = o.icon != null ? loadCharacter(o.icon) : null;
        }
	}

	/**
	 * These static fields are shared by every DynamicIndex instance.
	 */
	private static JsonPathResolver jsonPathResolver;
	private static com.badlogic.gdx.utils.StringBuilder stringBuilder;
	private static TextureRegionLoader.TextureRegionParameters textureParameters;

	/**
	 * The order is b001, bg001, b002, bg002 … b005, bg005, then b006, b007, b008: 13 names in all.
	 * "b00" + i gives three digits only for i up to 9.
	 */
	private final ArrayList<String> backgroundNames = new ArrayList<String>() {{
        for (int i = 1; i <= 5; i++) {
            add("b00" + i);
            add("bg00" + i);
        }

        add("b006");
        add("b007");
        add("b008");
    }};

    /**
     * This list is the type CampaignLevel implements.
     */
    public ArrayList<Refreshable> refreshables;

	// =====================================================================
	//  OUTPUT
	// =====================================================================

    public final ConstantsData constants;
    public final JsonPathResolver levels;
    public final HomeButtonsIndex homeButtons;
    public final HashMap<String, Hero> heroesById;
    public final ArrayList<Hero> heroes;
    public final HashMap<Integer, Lazy<String>> heroGroups;
    public final HashMap<String, UnitData> unitsById;
    public final ArrayList<UnitData> units;
    public final HashMap<Integer, Lazy<String>> unitGroups;
    public final HashMap<String, Equipment> effectsById;
    public final ArrayList<Equipment> effects;
    public final HashMap<Integer, Lazy<String>> effectGroups;
    public final HashMap<String, LevelBackground> backgroundsById;
    public final ArrayList<CampaignLevel> campaignLevels;
    public final HashMap<String, CampaignLevel> campaignLevelsById;
    public final ArrayList<BossLevel> bossLevels;
    public final HashMap<String, BossLevel> bossLevelsById;
    public final ArrayList<CampaignMapPointer> campaignMapPointers;
    public final ArrayList<CampaignMap> campaignMapList;
    public final HashMap<String, CampaignMap> campaignMapsById;
    public final HashMap<String, CampaignMapPointer> campaignMapsByLevel;
    public final CampaignSuggestMap campaignSuggestMap;
    public final ArrayList<OnlineLevel> levelList;
    public final HashMap<String, OnlineLevel> onlineLevelsById;
    public final ArrayList<OnlineBotEntry> onlineBotList;
    public final int levelCount;
    public final AcademyTabs academy;
    public final ArrayList<CombinationInfo> combinations;
    public final HashMap<String, CombinationInfo> combinationsById;
    public final FarmRobSettings achievements;
    public final ArrayList<IslandEntry> islandList;
    public final HashMap<String, IslandEntry> campaignsByName;
    public final Gacha gacha;
    public final GachaCollection gachaCollection;
    public final ProfileSettings profileSettings;
    public final QuestSettings questSettings;
    public final TutorialSettings tutorialSettings;
    public final ShopSettings shopSettings;
    public final RewardSettings rewardSettings;
    public final ArenaSettings arenaSettings;
    public final EnergySettings energySettings;
    public final LeagueSettings leagueSettings;
    public final AttackDefend attackDefend;
    public final SuperBosses superBosses;
    public final WeeklyDungeon combat;
    public final BossParty bossParty;
    public final HashMap<String, Cosmetic> cosmeticsById;
    public final ArrayList<Cosmetic> cosmetics;
    public final CosmeticShop cosmeticShop;
    public final Discount discount;
    public final Guild guild;
    public final AttackDefend defaultGuild;
    public final GachaCollection aiHeroes;
    public final AttackDefend eventData;
    public final GachaCollection grandArenaCollection;
    public final HeroCombination heroCombinations;
    public final Subscriptions badges;
    public final BuyerDiscount buyerDiscount;
    public final NationWar heroCombinationData;
    public final XmasDiscount buildings;
    /**
     * currentBoss is the only output field that can be reassigned after construction.
     */
    public EndlessCampaignConfig currentBoss;
    public final DummyBossConfig dummyBoss;
    public final RankedBossConfig cacheConfig;
    public final RandomRewardSnapshot adsRandomRewards;
    public final String locale;
    public final HeroSubscriptions fonts;
	public final StickFightDynamicIndex stickFightIndex;
    public final EndlessTeamVsConfig endlessTeamVs;

}
