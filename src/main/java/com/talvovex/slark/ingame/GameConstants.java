/*
 * Gathers the game's tuning numbers, animation names and packed colours as static fields that
 * other classes read directly; LockstepGameLoop, for instance, steps the world by TIME_STEP. Every
 * field is static and final except debugTimer, a mutable shared float. The colour ints are
 * computed when the class initializes, using libGDX Color.rgba8888. The scale rates and
 * RANDOM_SOURCE are held in the jarvis SecureFloat and SimpleSecureInt wrappers rather than as
 * plain primitives.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.Color;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;

/**
 * Defines constants used in game.
 */
public class GameConstants {

    public static final float UNIT_RADIUS = 80.0f;
    public static final float HP_BAR_HEIGHT = 10.0f;
    public static final float FAR_DISTANCE = 1000.0f;

    /**
     * MIN_Y and MAX_Y bound a vertical band 500 units tall, symmetric about zero.
     */
    public static final float MIN_Y = -250;

    public static final float MAX_Y = 250;

    public static final float NO_DAMAGE = 0;

    public static final float NO_OFFSET = 0;

    public static final float MIN_SPEED = 5;

    public static final float ZERO_OFFSET = 0;

    public static final float ZERO_BONUS = 0;

    public static final float KNOCKBACK_DISTANCE = 5;

    public static final float TEXTURE_SIZE = 1024f;

    /**
     * 0x8000 is 32768, one above Short.MAX_VALUE, stored here as a float.
     */
    public static final float MAX_SHORT_VALUE = 0x8000;
    public static final float SPLASH_RATIO = 0.5f;
    public static final float MAX_DISTANCE = 5;
    public static final int SKILL_SLOTS = 14;
    public final static float MAX_HEALTH = 100;
    public final static float SLOW_FACTOR = 0.4f;
    public final static float CRITICAL_CHANCE = 0.2f;
    public final static float BASE_HEALTH = 100;
    public final static float FULL_PERCENT = 100;
    public final static int MAX_UNITS = 200;
    public final static float CAMERA_ZOOM = 1.5f;
    public final static int MAX_FOOD = 100;
    public final static float RESPAWN_TIME = 60;
    public final static float SHIELD_RATIO = 0.5f;
    public static final int MAX_GOLD = 100;
    public static final int ITEM_SLOTS = 2;
    public static final float DEFAULT_RATIO = 0.2f;
    public static final float MIN_RATIO = 0.2f;
    public static final int HERO_SLOTS = 16;
    public static final float BASE_DAMAGE = 5;
    public static final float FULL_RATIO = 1;
    public static final float HALF_RATIO = 0.5f;
    public static final int PLAYER_ID_TWO = 19;
    public final static int PLAYER_ID_ONE = 1;
    public static final int FIRST_PLAYER = 1;
    public static final int MIN_LEVEL = 3;
    public static final float ARENA_WIDTH = 600;
    public static final float SLOW_RATIO = 0.3f;
    public static final int MAX_LEVEL = 5;
    public static final float TINY_RATIO = 0.1f;
    public static final float ATTACK_RANGE = 100;
    public static final float BURN_RATIO = 0.2f;
    public static final float GOLD_PER_KILL = 20f;
    public static final float STUN_CHANCE = 0.2f;
    public static final float LONG_DURATION = 4;
    public static final float MEDIUM_DURATION = 3;
    public static final float SPAWN_DISTANCE = 300f;
    public static final float KNOCKBACK_FORCE = -400f;

    // Max and Min ---------------------------------------------------------------------------------

    public static final float MAX_SPEED = 150f;
    public static final int MAX_STACK_SIZE = 10;
    public static final int MIN_COUNT = 1;
    public static final int MIN_LIMIT = 1;

    // Animations ----------------------------------------------------------------------------------

    public static final int MAX_CHARGES = 10;
    public static final int NO_INDEX = 0;
    public static final float DODGE_CHANCE = 0.2f;
    public static final String DIE_ANIM = "die";
    public static final String IDLE_ANIM = "idle";
    public static final String WALK_ANIM = "walk";
    public static final String ATTACK_ANIM = "attack";
    public static final float CRIT_RATIO = 0.2f;
    public static final float JUMP_HEIGHT = 2.6f;
    public static final int FIRST_INDEX = 1;
    public static final float SPLASH_RADIUS = 10;

    // Rates ---------------------------------------------------------------------------------------

    public static final float SPEED_SCALE = 1.5f;
    /**
     * Fixed simulation step in seconds that LockstepGameLoop.update uses for each world.process
     * call; 1 / 0.02 gives 50 steps per second of accumulated time.
     */
    public static final float TIME_STEP = 0.02f;
    public static final float UNIT_SPEED = 1.0f;
    public static final float BASE_SCALE = 1.0f;
    public static final float SLOW_RATE_SKILL = 0.0125f;
    public static final float SLOW_DURATION_SKILL = 1f;
    public static final float UNIT_SCALE = 1.0f;
    public static final float PROJECTILE_SPEED = 250f;
    public static final float SIGHT_RANGE = 50;
    public static final int MAX_TURN_COMMANDS = 500;
    public static final float FADE_RATIO = 0.3f;
    public static final float KNOCKBACK_DURATION = 0.5f;
    public static final float HEAL_RATE = 0.2f;
    public static final int MAX_STACKS = 3;
    public static final int SPAWN_LIMIT = 20;
    public static final int ROUND_LIMIT = 22;
    public static final int WAVE_LIMIT = 21;
    public static final int LEVEL_LIMIT = 26;

    // Secure values ---------------------------------------------------------------------------------------

    public static final SimpleSecureInt RANDOM_SOURCE = new SimpleSecureInt(10);

    // Color ---------------------------------------------------------------------------------------

    public static final int WHITE_COLOR = Color.rgba8888(Color.WHITE);
    /**
     * Color.rgba8888 scales each channel by 255 and packs them into one int with red in the top
     * byte, so white is 0xFFFFFFFF and the opaque Color.BLACK packs to 0x000000FF.
     */
    public static final int BLACK_COLOR = Color.rgba8888(Color.BLACK);
    /**
     * Packs to 0xFFFFFF00, where only the low alpha byte is zero.
     */
    public static final int CLEAR_COLOR = Color.rgba8888(1, 1, 1, 0); // White and fully transparent
    /**
     * Initialized from WHITE_COLOR, so it must stay declared below it; a forward reference to that
     * field in a static initializer does not compile.
     */
    public static final int DEFAULT_COLOR = WHITE_COLOR;
    /**
     * Alpha 0.5 times 255 is 127.5, which truncates to 127 and gives 0xFFFFFF7F.
     */
    public static final int HALF_WHITE_COLOR = Color.rgba8888(1, 1, 1, 0.5f);
    /**
     * The 0.5 green and blue channels truncate the same way, giving 0xFF7F7FFF.
     */
    public static final int LIGHT_RED_COLOR = Color.rgba8888(1, 0.5f, 0.5f, 1);

    // Various -------------------------------------------------------------------------------------

    public static float debugTimer = 0f;
    /**
     * At 60 frames per second a frame lasts about 0.0167 s, shorter than one 0.02 s TIME_STEP.
     */
    public static final int TARGET_FPS = 60;

    /**
     * The two rates are reciprocals: 0.01 × 100 = 1.
     */
    public static final SecureFloat SMALL_SCALE_RATE = new SecureFloat(0.01f);
    public static final SecureFloat LARGE_SCALE_RATE = new SecureFloat(100);
}
