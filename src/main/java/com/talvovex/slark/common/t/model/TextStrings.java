/*
 * Builds the text object for a language and supplies the game's texts in two forms. create picks a
 * language subclass by exact code and falls back to English. Plain texts are public, non-final
 * instance fields set at construction, so a subclass or caller may assign other text. Texts that
 * take values are methods which, apart from pay_with_mobile_card and race_type, pass a name string
 * and their values to format. format rebuilds an English sentence from the words of that name, so
 * the name string is each text's only template.
 */
package com.talvovex.slark.common.t.model;

import com.talvovex.slark.common.texts.model.T_de;
import com.talvovex.slark.common.texts.model.T_en;
import com.talvovex.slark.common.texts.model.T_es;
import com.talvovex.slark.common.texts.model.T_fr;
import com.talvovex.slark.common.texts.model.T_id;
import com.talvovex.slark.common.texts.model.T_ja;
import com.talvovex.slark.common.texts.model.T_ko;
import com.talvovex.slark.common.texts.model.T_pt;
import com.talvovex.slark.common.texts.model.T_ru;
import com.talvovex.slark.common.texts.model.T_th;
import com.talvovex.slark.common.texts.model.T_tr;
import com.talvovex.slark.common.texts.model.T_vi;
import com.talvovex.slark.common.texts.model.T_zh;
import com.talvovex.slark.http.model.RaceType;

/**
 * The game's texts: one field per plain text and one method per text that takes values. These are
 * English texts; a language class under common.texts.model may replace any of them.
 */
public class TextStrings {

    /**
     * The text model for a two-letter language code; an unknown code gives English.
     */
    public static T_ create(String languageCode) {
        // Each test puts the constant first, so a null code never throws and falls through to
        // English. Matching is exact and case-sensitive: "de" gives T_de, but "DE" or "de-AT" do
        // not. Every call builds a new object, so separate calls never share field values.
        if ("de".equals(languageCode)) return new T_de();
        if ("es".equals(languageCode)) return new T_es();
        if ("fr".equals(languageCode)) return new T_fr();
        if ("id".equals(languageCode)) return new T_id();
        if ("ja".equals(languageCode)) return new T_ja();
        if ("ko".equals(languageCode)) return new T_ko();
        if ("pt".equals(languageCode)) return new T_pt();
        if ("ru".equals(languageCode)) return new T_ru();
        if ("th".equals(languageCode)) return new T_th();
        if ("tr".equals(languageCode)) return new T_tr();
        if ("vi".equals(languageCode)) return new T_vi();
        if ("zh".equals(languageCode)) return new T_zh();
        // Reached for "en", for null and for any code not tested above, such as "it" or "pt-BR".
        // Twelve codes get their own class; all others share this fallback.
        return new T_en();
    }

    /**
     * Builds a text from its name: the one-letter words a, b, c, n, x and y take the values in
     * order, and any values left over follow at the end. For example a_colon_b_tmp("Gold", 5)
     * gives "Gold: 5".
     */
    protected static String format(String name, Object... values) {
        // sb collects the sentence. next counts the values the slot words have used, so the loop
        // after the split knows which values are left. For a_units_tmp(12), "a" takes values[0]
        // and next becomes 1. Then "units" is appended, and nothing is left over, giving "12
        // units".
        StringBuilder sb = new StringBuilder();
        int next = 0;
        // The pattern drops one trailing "_tmp" or "_btmp" and nothing else. "a_splash_b_btmp"
        // becomes "a_splash_b" and keeps its b slot, while "boost_percent" and "level_name_title"
        // keep every word. The rest is split at each underscore. Two underscores in a row, or a
        // leading one, would give an empty word, and charAt(0) throws on it, so names must be
        // non-empty words joined by single underscores.
        for (String word : name.replaceAll("_b?tmp$", "").split("_")) {
            String text;
            // A slot is one of the letters a, b, c, n, x or y standing alone, and it is filled
            // only while values remain. Longer words such as "num" or "name" are never slots. When
            // values run out, a slot letter falls to the plain-word branch and prints as itself:
            // a_splash_b_tmp(2) gives "2 / b", and a_percent_tmp() gives "A%".
            if (word.length() == 1 && "abcnxy".contains(word) && next < values.length) {
                // String.valueOf prints null as "null" and numbers in their default form, so 1.5
                // stays "1.5" and 1000 gets no grouping. Any rounding or padding must happen
                // before the call.
                text = String.valueOf(values[next++]);
            } else if (word.equals("colon") || word.equals("percent") || word.equals("question")) {
                sb.append(word.equals("colon") ? ":" : word.equals("percent") ? "%" : "?");
                continue;
            } else if (word.equals("splash")) {
                // Unlike the symbols, "splash" goes through the normal separator step, so the
                // slash gets a space on each side: a_splash_b_tmp(3, 10) gives "3 / 10".
                text = "/";
            } else if (word.equals("space")) {
                // "space" adds nothing, not even a separator, because the next word gets one
                // anyway. So attack_space_x("Rex") gives "Attack Rex" with one space. Plain fields
                // such as after_space keep their trailing space; format does not.
                continue;
            } else {
                // Only a word that opens the sentence is capitalised, and only its first
                // character, so camel-case parts survive. When a value opens the sentence, nothing
                // after it is raised: a_seconds_tmp(30) gives "30 seconds", while
                // again_multiple_times(3) gives "Again multiple times 3".
                text = sb.length() == 0 ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : word;
            }
            // One space goes before every word, value or slash except the first. Symbols skip this
            // step, which is why "75%" has no gap.
            if (sb.length() > 0) sb.append(' ');
            sb.append(text);
        }
        // Values not taken by a slot follow in order, each after one space, with no punctuation
        // between them. download_progress_btmp(45, 100) has no slot and gives "Download progress
        // 45 100". StringBuilder prints a null leftover as "null".
        while (next < values.length) {
            sb.append(' ').append(values[next++]);
        }
        // An empty values array is allowed; the result is then the name's words alone, so
        // level_tmp() gives "Level".
        return sb.toString();
    }

    /**
     * Each English value is its field name with underscores read as spaces and the first letter
     * raised: ad_choose_opponent gives "Ad choose opponent". These are public, non-final fields,
     * so another value may be assigned. race_type reads three of them at the moment it is called.
     */
    public String acution_bid_failed = "Acution bid failed";
    public String ad_can_not_find_opponent = "Ad can not find opponent";
    public String ad_choose_opponent = "Ad choose opponent";
    public String ad_choose_opponent_description = "Ad choose opponent description";
    public String ad_hire = "Ad hire";
    public String ad_hire_description = "Ad hire description";
    public String ad_out_of_attack_chances = "Ad out of attack chances";
    public String ad_out_of_attack_chances_get_more = "Ad out of attack chances get more";
    public String ad_point_bar_description = "Ad point bar description";
    public String ad_region_closed_press_ok_to_get_hero_out = "Ad region closed press ok to get hero out";
    public String add_valuable_or_more_equipments_to_craft = "Add valuable or more equipments to craft";
    public String added_to_favorite = "Added to favorite";
    /**
     * A trailing "space" in a field name becomes a real trailing space in the value, so text can
     * follow directly: after_space + "5m" reads "After 5m". format, by contrast, drops "space".
     */
    public String after_space = "After ";
    public String again_now = "Again now";
    public String all_quest_need_to_be_completed = "All quest need to be completed";
    public String already_have_account_tap_to_login = "Already have account tap to login";
    public String already_in_favorite = "Already in favorite";
    public String already_in_guild = "Already in guild";
    public String apply = "Apply";
    public String apply_guild_description = "Apply guild description";
    public String approve = "Approve";
    /**
     * "question" becomes a question mark attached to the last word with no space, as format does
     * with its symbol words.
     */
    public String are_you_sure_question = "Are you sure?";
    public String arena2024_alert_description = "Arena2024 alert description";
    public String arena2024_alert_title = "Arena2024 alert title";
    public String armies = "Armies";
    public String armor = "Armor";
    /**
     * "plus" is written as "+" after a space, unlike colon, question and percent, which attach
     * directly.
     */
    public String armor_plus = "Armor +";
    public String at_boss_place = "At boss place";
    public String attack = "Attack";
    public String attacked_by_space = "Attacked by ";
    public String attemp_to_reconnect = "Attemp to reconnect";
    public String auction_end = "Auction end";
    public String auction_highest = "Auction highest";
    public String auction_start = "Auction start";
    public String auction_your = "Auction your";
    public String auto_enter_generate = "Auto enter generate";
    public String auto_fight = "Auto fight";
    public String auto_refresh_after_space = "Auto refresh after ";
    public String avaiable = "Avaiable";
    public String available = "Available";
    public String available_after_enter = "Available after enter";
    public String banned = "Banned";
    public String banned_can_not_claim_reward = "Banned can not claim reward";
    public String banned_can_not_fight_server_boss = "Banned can not fight server boss";
    public String banned_description = "Banned description";
    public String battle_duration_enter = "Battle duration enter";
    public String before_it_gone_in_space = "Before it gone in ";
    /**
     * A trailing "colon" puts a colon right after the last word. With "colon_space", as in
     * boost_duration_colon_space below, a space follows as well, so "Boost duration: " + "2h"
     * reads "Boost duration: 2h".
     */
    public String betting_colon = "Betting:";
    public String betting_gems_cooldown_title = "Betting gems cooldown title";
    public String boost = "Boost";
    public String boost_duration_colon_space = "Boost duration: ";
    public String boost_duration_none = "Boost duration none";
    public String boss_is_dead = "Boss is dead";
    public String boss_is_dead_claim_reward = "Boss is dead claim reward";
    public String boss_is_gone_and_still_alive = "Boss is gone and still alive";
    public String boss_party_refund_description = "Boss party refund description";
    public String boss_party_refund_title = "Boss party refund title";
    public String boss_party_reward_points_desc = "Boss party reward points desc";
    public String buy = "Buy";
    public String buyout = "Buyout";
    public String campaign_attack_shop_description = "Campaign attack shop description";
    public String campaign_attack_shop_title = "Campaign attack shop title";
    public String campaign_boss_open = "Campaign boss open";
    public String campaign_map_changer_title = "Campaign map changer title";
    public String can_not_add_to_craft = "Can not add to craft";
    public String can_not_claim_reward = "Can not claim reward";
    /**
     * "not" stays a separate word in "Can not climb rank". The cant_ fields below keep "Cant" as
     * one word with no apostrophe.
     */
    public String can_not_climb_rank = "Can not climb rank";
    public String can_not_connect_to_server = "Can not connect to server";
    public String can_not_fight_right_now = "Can not fight right now";
    public String can_not_find_any_player_to_rob = "Can not find any player to rob";
    public String can_not_get_island_history = "Can not get island history";
    public String can_not_log_in = "Can not log in";
    public String can_not_play_today = "Can not play today";
    public String can_not_read_island_state = "Can not read island state";
    public String can_not_rob_player = "Can not rob player";
    public String can_not_search_players_to_rob = "Can not search players to rob";
    public String can_not_sent_damage_server_boss = "Can not sent damage server boss";
    public String can_rob = "Can rob";
    public String cancel = "Cancel";
    public String cancel_auto_fight = "Cancel auto fight";
    public String cancel_auto_fight_description = "Cancel auto fight description";
    public String cancel_crafting = "Cancel crafting";
    public String cancel_crafting_details = "Cancel crafting details";
    public String cancel_request_confirm = "Cancel request confirm";
    public String cant_check_new_version = "Cant check new version";
    public String cant_connect_game_server = "Cant connect game server";
    public String cant_connect_to_server = "Cant connect to server";
    public String cant_connect_to_server_for_new_version_check = "Cant connect to server for new version check";
    public String cant_load_profile_data_on_server = "Cant load profile data on server";
    public String cant_load_profile_user_current = "Cant load profile user current";
    public String cant_ready_right_now = "Cant ready right now";
    public String cant_reconnect = "Cant reconnect";
    public String cant_save_profile = "Cant save profile";
    public String cant_use_unconsumable = "Cant use unconsumable";
    public String capture_screen = "Capture screen";
    public String card_charge = "Card charge";
    public String card_charge_failed = "Card charge failed";
    public String card_charge_success = "Card charge success";
    /**
     * Paired fields give the same words with and without a colon, such as card_pin "Card pin" and
     * card_pin_colon "Card pin:". The card_serial pair works the same way.
     */
    public String card_pin = "Card pin";
    public String card_pin_colon = "Card pin:";
    public String card_serial = "Card serial";
    public String card_serial_colon = "Card serial:";
    public String carrier_colon = "Carrier:";
    public String change_guild_hero = "Change guild hero";
    public String change_password = "Change password";
    public String check = "Check";
    public String check_gacha_opens_in_gacha_description = "Check gacha opens in gacha description";
    public String check_gacha_opens_in_gacha_title = "Check gacha opens in gacha title";
    /**
     * "dot" becomes one full stop attached to the word before it, as in loading_dot "Loading." and
     * please_wait_dot "Please wait." further down.
     */
    public String checking_data_dot = "Checking data.";
    public String checking_for_new_version = "Checking for new version";
    public String choose = "Choose";
    public String choose_farm_durtion = "Choose farm durtion";
    public String choose_game_server = "Choose game server";
    public String claim = "Claim";
    public String claim_enter_reward = "Claim enter reward";
    public String claim_reward = "Claim reward";
    public String claimed = "Claimed";
    public String closed = "Closed";
    public String collection = "Collection";
    public String combination_not_found = "Combination not found";
    public String combine = "Combine";
    /**
     * A capitalised part such as "UP" keeps its case in the value. Only the first letter of the
     * text is ever raised.
     */
    public String combined_UP = "Combined UP";
    public String comboes = "Comboes";
    public String coming_soon = "Coming soon";
    public String complete = "Complete";
    public String complete_all_mission_to_auto_fight = "Complete all mission to auto fight";
    public String complete_conquer_quest_now = "Complete conquer quest now";
    public String complete_conquer_quest_now_description = "Complete conquer quest now description";
    public String complete_now = "Complete now";
    public String confirm_betting = "Confirm betting";
    public String confirm_betting_description = "Confirm betting description";
    public String congratulation_server_boss_reward_rank_is_space = "Congratulation server boss reward rank is ";
    public String congratulation_you_have_received = "Congratulation you have received";
    public String congratulation_you_have_won_a_space = "Congratulation you have won a ";
    public String connect = "Connect";
    public String connecting = "Connecting";
    public String connection_required_to_get_new_quests = "Connection required to get new quests";
    public String conquer = "Conquer";
    public String conquer_at_max_level = "Conquer at max level";
    public String contact_support_email = "Contact support email";
    /**
     * A name ending in a bare underscore gives a value ending in one space: continue_ is "Continue
     * ".
     */
    public String continue_ = "Continue ";
    public String continue_game_with_old_data = "Continue game with old data";
    public String controller_guide = "Controller guide";
    public String convert_to_keys = "Convert to keys";
    public String cosmetic_shop = "Cosmetic shop";
    public String cost_colon_space = "Cost: ";
    public String craft = "Craft";
    public String crafting_is_on_please_wait = "Crafting is on please wait";
    public String create_guild = "Create guild";
    public String critical = "Critical";
    public String critical_space = "Critical ";
    public String current = "Current";
    public String current_pass_stone_colon_space = "Current pass stone: ";
    public String current_rooks = "Current rooks";
    public String daily = "Daily";
    public String daily_reward_received_message = "Daily reward received message";
    public String daily_rewards_help_description = "Daily rewards help description";
    public String daily_rewards_help_title = "Daily rewards help title";
    public String damage = "Damage";
    public String database_error = "Database error";
    public String day = "Day";
    /**
     * The time-unit fields shorten the unit to its first letter plus a space. day_space is "d ",
     * and hour_space, minute_space and second_space below are "h ", "m " and "s ". Put together as
     * 1 + day_space + 5 + hour_space, they read "1d 5h ".
     */
    public String day_space = "d ";
    public String dead = "Dead";
    public String deal = "Deal";
    public String defense = "Defense";
    public String details = "Details";
    public String device_created_too_much_account = "Device created too much account";
    public String device_is_banned_cant_register = "Device is banned cant register";
    public String device_speed_low_title = "Device speed low title";
    public String done = "Done";
    public String done_farm_notification_message = "Done farm notification message";
    public String double_tap_to_equip_unequip = "Double tap to equip unequip";
    public String double_tap_to_equip_unequip_controller = "Double tap to equip unequip controller";
    public String double_tap_to_equip_unequip_remote = "Double tap to equip unequip remote";
    public String drop = "Drop";
    public String drop_colon = "Drop:";
    public String empty = "Empty";
    public String empty_favorite_list_tap_start_to_add = "Empty favorite list tap start to add";
    public String enhancements = "Enhancements";
    public String enter = "Enter";
    public String enter_gift_code = "Enter gift code";
    public String equip = "Equip";
    public String equipment_is_not_equipable = "Equipment is not equipable";
    public String equipments = "Equipments";
    public String equipments_colon = "Equipments:";
    public String error = "Error";
    public String error_combining = "Error combining";
    public String error_processing_server = "Error processing server";
    /**
     * Ends in ": " so a code can follow: "Error read island state code: " + 503 reads "Error read
     * island state code: 503".
     */
    public String error_read_island_state_code_colon_space = "Error read island state code: ";
    public String error_reading_server_list = "Error reading server list";
    public String error_while_process_gift_code_response = "Error while process gift code response";
    public String everyday_gems = "Everyday gems";
    public String facebook = "Facebook";
    public String fail_to_match_making = "Fail to match making";
    public String fail_to_show_tapjoy_offer_wall = "Fail to show tapjoy offer wall";
    public String failed_to_load_news = "Failed to load news";
    public String farm = "Farm";
    /**
     * A digit written inside a word stays attached, as in "Farm2". server_boss_info_1 further down
     * keeps its number as a separate word instead.
     */
    public String farm2 = "Farm2";
    public String featured = "Featured";
    public String featured_reward_desc = "Featured reward desc";
    public String finish_now = "Finish now";
    public String food_cost = "Food cost";
    public String force_load = "Force load";
    public String force_load_description = "Force load description";
    public String force_logout_description = "Force logout description";
    public String force_logout_title = "Force logout title";
    public String forgotpass = "Forgotpass";
    public String forgotpass_des = "Forgotpass des";
    public String free_after_space = "Free after ";
    public String free_battle = "Free battle";
    public String free_gacha_open_available = "Free gacha open available";
    public String free_gems = "Free gems";
    public String free_open_UP = "Free open UP";
    public String from = "From";
    public String full_slots = "Full slots";
    public String gacha_fail_description = "Gacha fail description";
    public String gacha_fail_return_fee_description = "Gacha fail return fee description";
    public String gacha_fail_title = "Gacha fail title";
    public String game_services_login_fail = "Game services login fail";
    /**
     * A short code keeps its letters and has only the first raised: gdq is "Gdq".
     */
    public String gdq = "Gdq";
    public String gdq_current_quest_tab = "Gdq current quest tab";
    public String gdq_previous_quest_tab = "Gdq previous quest tab";
    public String gems_crafted_ready_to_get = "Gems crafted ready to get";
    public String gems_crafting = "Gems crafting";
    public String generate = "Generate";
    public String generate_new_quest = "Generate new quest";
    public String get_more = "Get more";
    public String get_space = "Get ";
    public String gift = "Gift";
    public String gift_code = "Gift code";
    public String gift_code_claimed = "Gift code claimed";
    public String gift_code_for_paid_user_description = "Gift code for paid user description";
    public String gift_code_for_paid_user_title = "Gift code for paid user title";
    public String gift_code_not_exist = "Gift code not exist";
    public String gift_code_used = "Gift code used";
    public String giftcode_alert_title = "Giftcode alert title";
    public String go = "Go";
    public String guild_about = "Guild about";
    public String guild_apply_failed = "Guild apply failed";
    public String guild_apply_success = "Guild apply success";
    public String guild_boss_escape_time_colon = "Guild boss escape time:";
    public String guild_cant_accept_anymore_member = "Guild cant accept anymore member";
    public String guild_has_no_member = "Guild has no member";
    public String guild_icon = "Guild icon";
    public String guild_info = "Guild info";
    public String guild_members = "Guild members";
    public String guild_name = "Guild name";
    public String guild_not_found = "Guild not found";
    public String guild_notice = "Guild notice";
    public String guild_score = "Guild score";
    public String guild_shop = "Guild shop";
    public String guild_shop_description = "Guild shop description";
    public String have_invited_for_battle = "Have invited for battle";
    public String health = "Health";
    public String here_come_a_challenge = "Here come a challenge";
    public String hero_armor = "Hero armor";
    public String hero_crit = "Hero crit";
    public String hero_damage = "Hero damage";
    public String hero_health = "Hero health";
    public String hero_speed = "Hero speed";
    public String hero_to_donate = "Hero to donate";
    public String heroes = "Heroes";
    public String heroes_already_selected = "Heroes already selected";
    public String heroes_packages = "Heroes packages";
    public String heroes_packages_already_bought = "Heroes packages already bought";
    public String history = "History";
    /**
     * Same single-letter unit form as day_space: 3 + hour_space reads "3h ".
     */
    public String hour_space = "h ";
    public String how_to_get_it = "How to get it";
    public String iap_verity_failed_help_description = "Iap verity failed help description";
    public String iap_verity_failed_help_title = "Iap verity failed help title";
    public String ignore_invite = "Ignore invite";
    public String image_saved_to_device_gallery = "Image saved to device gallery";
    public String in_free_battle = "In free battle";
    public String in_match_making = "In match making";
    public String in_space = "In ";
    public String info = "Info";
    public String install = "Install";
    public String invalid_client_token_please_retry = "Invalid client token please retry";
    public String invalid_level_to_get_suggest = "Invalid level to get suggest";
    public String invalid_new_data_continue_with_old = "Invalid new data continue with old";
    public String invalid_state_to_start_farm = "Invalid state to start farm";
    public String invalid_username_password = "Invalid username password";
    public String inventory = "Inventory";
    public String invisibility = "Invisibility";
    public String invisibility_description = "Invisibility description";
    public String invite = "Invite";
    public String invited_by_other_player = "Invited by other player";
    public String inviting_player_invited_you = "Inviting player invited you";
    public String just_win = "Just win";
    public String just_win_details = "Just win details";
    public String kick = "Kick";
    public String kill_server_boss_and_get_reward = "Kill server boss and get reward";
    public String latest_quest_is_over_please_wait = "Latest quest is over please wait";
    public String leave_guild = "Leave guild";
    public String leave_guild_confirmation = "Leave guild confirmation";
    public String leave_guild_success = "Leave guild success";
    public String level = "Level";
    public String life_steal = "Life steal";
    public String like = "Like";
    public String loading_dot = "Loading.";
    public String locked = "Locked";
    public String log_in = "Log in";
    public String log_in_successful = "Log in successful";
    public String log_in_to_join_islands = "Log in to join islands";
    public String log_out = "Log out";
    public String log_out_before_log_in = "Log out before log in";
    public String log_out_log_in_too_much = "Log out log in too much";
    public String log_out_success = "Log out success";
    public String logout_game_services_description = "Logout game services description";
    public String logout_game_services_title = "Logout game services title";
    public String lose = "Lose";
    public String lose_details = "Lose details";
    public String lost = "Lost";
    public String luckily_received = "Luckily received";
    public String mana = "Mana";
    public String mana_cost = "Mana cost";
    public String match_making = "Match making";
    public String match_making_random_invite_description = "Match making random invite description";
    public String match_making_random_invite_title = "Match making random invite title";
    public String max_UP = "Max UP";
    public String max_claim_rooks = "Max claim rooks";
    public String max_guild_request_reached = "Max guild request reached";
    public String members_colon = "Members:";
    public String minute_space = "m ";
    public String mismatch_password = "Mismatch password";
    public String mission_colon = "Mission:";
    public String monthly = "Monthly";
    public String more = "More";
    public String more_details = "More details";
    public String must_have_more_than_1_hero_to_pick = "Must have more than 1 hero to pick";
    public String must_promote_before_leave_guild = "Must promote before leave guild";
    public String navigate_guide_move_in_controller = "Navigate guide move in controller";
    public String navigate_guide_move_in_remote = "Navigate guide move in remote";
    public String navigate_guide_move_out_controller = "Navigate guide move out controller";
    public String navigate_guide_move_out_remote = "Navigate guide move out remote";
    public String need_update_application_to_join_online = "Need update application to join online";
    public String need_update_data_to_join_online = "Need update data to join online";
    public String need_update_game_application_to_continue = "Need update game application to continue";
    public String need_update_game_data_to_continue = "Need update game data to continue";
    public String new_UP = "New UP";
    public String new_low = "New low";
    public String new_password = "New password";
    public String new_profile_in_old_version_description = "New profile in old version description";
    public String new_profile_in_old_version_title = "New profile in old version title";
    /**
     * Ends in ": " ready for a number: "New rank: " + 12 reads "New rank: 12".
     */
    public String new_rank_colon_space = "New rank: ";
    public String news = "News";
    public String next = "Next";
    /**
     * "arrow" stays a word rather than turning into a symbol: next_arrow is "Next arrow", like
     * skip_arrow further down.
     */
    public String next_arrow = "Next arrow";
    public String next_boss_come_later = "Next boss come later";
    public String next_in_space = "Next in ";
    public String next_max_colon_space = "Next max: ";
    public String no = "No";
    public String no_application_can_handle_news_link = "No application can handle news link";
    public String no_enter_reward = "No enter reward";
    public String no_hero = "No hero";
    public String no_join_no_reward = "No join no reward";
    public String no_more_challenge = "No more challenge";
    public String no_news_to_show = "No news to show";
    public String no_request = "No request";
    public String no_suggest_for_level = "No suggest for level";
    public String no_suggest_right_now = "No suggest right now";
    public String none = "None";
    public String not_carry = "Not carry";
    public String not_carry_details = "Not carry details";
    public String not_consume = "Not consume";
    public String not_consume_details = "Not consume details";
    public String not_enough_auction_coin = "Not enough auction coin";
    public String not_enough_ga_point = "Not enough ga point";
    public String not_enough_guild_point = "Not enough guild point";
    public String not_enough_heroes = "Not enough heroes";
    public String not_enough_pv_point = "Not enough pv point";
    public String not_generate = "Not generate";
    public String not_generate_details = "Not generate details";
    public String not_have_account_tap_to_register = "Not have account tap to register";
    public String not_have_data = "Not have data";
    public String not_have_data_description = "Not have data description";
    public String not_have_reward_to_claim = "Not have reward to claim";
    public String not_have_server_boss = "Not have server boss";
    public String not_have_slot_for_support_skill = "Not have slot for support skill";
    public String not_have_slot_for_unit = "Not have slot for unit";
    public String not_logged_in = "Not logged in";
    public String nothing = "Nothing";
    public String now = "Now";
    public String nw_change_name = "Nw change name";
    public String nw_defense = "Nw defense";
    public String nw_mange = "Nw mange";
    public String nw_no_hero_in_capital = "Nw no hero in capital";
    public String nw_plz_add_hero = "Nw plz add hero";
    public String objectives_colon = "Objectives:";
    public String offer_wall = "Offer wall";
    public String ok = "Ok";
    public String old_password = "Old password";
    public String online = "Online";
    public String only_normal_attack = "Only normal attack";
    public String only_normal_attack_details = "Only normal attack details";
    public String open_UP = "Open UP";
    public String opponent_cancel_deal = "Opponent cancel deal";
    public String opponent_cancel_invitation = "Opponent cancel invitation";
    public String opponent_not_allowed_to_bet = "Opponent not allowed to bet";
    public String opponent_quit_you_win = "Opponent quit you win";
    public String party = "Party";
    public String password = "Password";
    public String password_colon = "Password:";
    public String password_invalid = "Password invalid";
    public String password_is_not_safe = "Password is not safe";
    public String password_is_too_short = "Password is too short";
    public String per_hour = "Per hour";
    /**
     * "percent" at the start of a name opens the value with "%" and leaves the next word
     * lowercase: "% win". In win_percent_enter below, the sign attaches to "Win" instead.
     */
    public String percent_win = "% win";
    public String pin_to_game = "Pin to game";
    public String ping_high_title = "Ping high title";
    public String play_again = "Play again";
    public String player = "Player";
    public String player_already_ready_cant_change_deal = "Player already ready cant change deal";
    public String player_has_been_kicked = "Player has been kicked";
    public String player_is_accepted_to_join_guild = "Player is accepted to join guild";
    public String player_is_in_another_guild = "Player is in another guild";
    public String player_is_not_accepted_to_join_guild = "Player is not accepted to join guild";
    public String player_is_promoted_to_leader = "Player is promoted to leader";
    public String player_request_not_found = "Player request not found";
    public String please_wait_dot = "Please wait.";
    /**
     * "enter" is kept as an ordinary word here, unlike "dot" or "colon": please_wait_enter is
     * "Please wait enter".
     */
    public String please_wait_enter = "Please wait enter";
    public String please_wait_space = "Please wait ";
    public String please_wait_while = "Please wait while";
    public String plz_select_hero_to_buy = "Plz select hero to buy";
    public String points = "Points";
    public String press_to_continue_controller = "Press to continue controller";
    public String press_to_continue_remote = "Press to continue remote";
    public String preview_UP = "Preview UP";
    public String previous = "Previous";
    public String productivity = "Productivity";
    public String productivity_description = "Productivity description";
    public String profile_recovery_description = "Profile recovery description";
    public String profile_recovery_title = "Profile recovery title";
    public String promote = "Promote";
    public String punish = "Punish";
    public String purchase_failed = "Purchase failed";
    public String purchase_success = "Purchase success";
    public String purchased_heroes_restored_description = "Purchased heroes restored description";
    public String purchased_restored_description = "Purchased restored description";
    public String purchased_restored_title = "Purchased restored title";
    public String queue_in_match_making = "Queue in match making";
    public String quit = "Quit";
    public String quit_ad_battle = "Quit ad battle";
    public String quit_ad_battle_description = "Quit ad battle description";
    public String quit_ga_battle_description = "Quit ga battle description";
    public String quit_online_battle = "Quit online battle";
    public String quit_online_battle_description = "Quit online battle description";
    public String quit_pv_battle_description = "Quit pv battle description";
    public String race_history = "Race history";
    public String race_reward = "Race reward";
    public String ramadan_or_buy_special_get_free_hero = "Ramadan or buy special get free hero";
    public String range = "Range";
    public String rank = "Rank";
    /**
     * rank_colon_space gives "Rank: " with a trailing space, while rank above is "Rank" with none.
     */
    public String rank_colon_space = "Rank: ";
    public String rank_income = "Rank income";
    public String rank_too_low_no_reward = "Rank too low no reward";
    public String ranking_sorry = "Ranking sorry";
    public String ready = "Ready";
    public String ready_rejected = "Ready rejected";
    public String receive_gift_from_server_space = "Receive gift from server ";
    public String receive_punish_from_server_space = "Receive punish from server ";
    public String receive_space = "Receive ";
    public String reflect = "Reflect";
    public String refresh = "Refresh";
    public String refresh_now = "Refresh now";
    public String register = "Register";
    public String reinvite = "Reinvite";
    public String requests_list_colon = "Requests list:";
    public String require_account_msg = "Require account msg";
    public String require_external_storage = "Require external storage";
    public String require_external_storage_description = "Require external storage description";
    public String require_internet_to_charge_card = "Require internet to charge card";
    public String require_internet_to_claim_gift_code = "Require internet to claim gift code";
    public String require_internet_to_craft = "Require internet to craft";
    public String require_internet_to_fight_boss = "Require internet to fight boss";
    public String require_internet_to_get_server_list = "Require internet to get server list";
    public String require_internet_to_play_level = "Require internet to play level";
    public String resume = "Resume";
    public String retry = "Retry";
    public String return_search_fee = "Return search fee";
    public String retype_password = "Retype password";
    public String retype_password_colon = "Retype password:";
    public String reward = "Reward";
    public String reward_colon_space = "Reward: ";
    public String reward_each_win = "Reward each win";
    public String reward_enter_received = "Reward enter received";
    public String reward_received = "Reward received";
    public String rewards = "Rewards";
    public String rewards_info = "Rewards info";
    public String rewardx2 = "Rewardx2";
    public String rewind = "Rewind";
    public String rnd_ads_boost = "Rnd ads boost";
    public String rnd_ads_boost_paid = "Rnd ads boost paid";
    public String rob = "Rob";
    public String rob_players_on = "Rob players on";
    public String robbed_by_space = "Robbed by ";
    public String robbing = "Robbing";
    public String rooks_exchange = "Rooks exchange";
    public String rooks_exchange_description = "Rooks exchange description";
    public String same_user_in_server = "Same user in server";
    public String same_user_in_server_description = "Same user in server description";
    public String search = "Search";
    public String searching_dot = "Searching.";
    public String season_ends_in_colon = "Season ends in:";
    public String second_space = "s ";
    public String select = "Select";
    public String sell = "Sell";
    public String sell_equip = "Sell equip";
    public String sell_hero = "Sell hero";
    public String sell_space = "Sell ";
    public String sell_unit = "Sell unit";
    public String send = "Send";
    public String sender_remove_invite = "Sender remove invite";
    public String server_boss = "Server boss";
    public String server_boss_description = "Server boss description";
    /**
     * The four server_boss_info fields keep their number as a separate last word, from "Server
     * boss info 1" to "Server boss info 4".
     */
    public String server_boss_info_1 = "Server boss info 1";
    public String server_boss_info_2 = "Server boss info 2";
    public String server_boss_info_3 = "Server boss info 3";
    public String server_boss_info_4 = "Server boss info 4";
    public String server_boss_reward = "Server boss reward";
    public String server_boss_title = "Server boss title";
    public String server_full = "Server full";
    public String share = "Share";
    public String share_winning = "Share winning";
    public String share_winning_description = "Share winning description";
    public String shop = "Shop";
    public String shop_combo_is_not_available = "Shop combo is not available";
    public String sign_in_successful = "Sign in successful";
    public String skill_upgrade_with_hero = "Skill upgrade with hero";
    public String skip = "Skip";
    public String skip_arrow = "Skip arrow";
    public String sort_by_colon = "Sort by:";
    /**
     * A leading "space" is dropped and the next word is capitalised: "Boss party keys". space_race
     * further down instead keeps a leading space and a lowercase word.
     */
    public String space_boss_party_keys = "Boss party keys";
    public String space_free_open_per_day = "Free open per day";
    public String space_guild_boss_keys = "Guild boss keys";
    public String space_history = "History";
    /**
     * With "space" at both ends, the leading one is dropped and the trailing one kept: "Is at ad
     * region ", ready for a region name to follow.
     */
    public String space_is_at_ad_region_space = "Is at ad region ";
    public String space_is_at_ga_region_space = "Is at ga region ";
    public String space_is_at_island_space = "Is at island ";
    public String space_is_at_pv2024_region_space = "Is at pv2024 region ";
    public String space_is_at_pv_region_space = "Is at pv region ";
    public String space_is_farming = "Is farming";
    /**
     * Opens with a space and stays lowercase, so it reads as a suffix: "Daily" + space_race gives
     * "Daily race".
     */
    public String space_race = " race";
    public String space_to_craft_more = "To craft more";
    public String space_to_get = "To get";
    public String space_upgraded = "Upgraded";
    public String speed = "Speed";
    public String speed_up_upgrade_conquer = "Speed up upgrade conquer";
    public String speed_up_upgrade_conquer_description = "Speed up upgrade conquer description";
    public String start_after_space = "Start after ";
    public String start_farm = "Start farm";
    public String start_time_colon = "Start time:";
    public String submit = "Submit";
    public String submit_global_daily_quest = "Submit global daily quest";
    public String submitted_latest_quest_please_wait_space = "Submitted latest quest please wait ";
    public String suggest = "Suggest";
    public String super_boss_title = "Super boss title";
    public String support = "Support";
    public String talvovex = "Talvovex";
    public String tap_anywhere_to_continue = "Tap anywhere to continue";
    public String tap_to_choose_hero = "Tap to choose hero";
    public String tap_to_switch_long_press_to_details = "Tap to switch long press to details";
    public String tap_to_switch_long_press_to_details_controller = "Tap to switch long press to details controller";
    public String tap_to_switch_long_press_to_details_remote = "Tap to switch long press to details remote";
    public String tap_to_type = "Tap to type";
    public String tickets_crafted_ready_to_get = "Tickets crafted ready to get";
    public String tickets_crafting = "Tickets crafting";
    public String time = "Time";
    public String time_colon_space = "Time: ";
    public String to = "To";
    public String to_join_next_quest = "To join next quest";
    public String to_receive_reward_and_join_next_quest = "To receive reward and join next quest";
    public String today_once_reward_colon = "Today once reward:";
    public String tomorrow = "Tomorrow";
    public String top_damage_dealer = "Top damage dealer";
    /**
     * Two "space" words still give a single trailing space: "Total: ".
     */
    public String total_colon_space_space = "Total: ";
    /**
     * The trailing single "s" appears in the value as ": ", giving "Total damage dealt: ".
     */
    public String total_damage_dealt_s = "Total damage dealt: ";
    /**
     * Tutorial texts keep camel-case parts and step numbers as written: tut_inBattleLevel1_2 is
     * "Tut inBattleLevel1 2".
     */
    public String tut_autoFight_1 = "Tut autoFight 1";
    public String tut_autoFight_2 = "Tut autoFight 2";
    public String tut_battleArena_1 = "Tut battleArena 1";
    public String tut_combine_1 = "Tut combine 1";
    public String tut_combine_2 = "Tut combine 2";
    public String tut_combine_3 = "Tut combine 3";
    public String tut_conquerClaim_1 = "Tut conquerClaim 1";
    public String tut_conquer_1 = "Tut conquer 1";
    public String tut_conquer_2 = "Tut conquer 2";
    public String tut_helpBattleArena_1 = "Tut helpBattleArena 1";
    public String tut_helpBattleArena_2 = "Tut helpBattleArena 2";
    public String tut_helpBattleArena_3 = "Tut helpBattleArena 3";
    public String tut_howToGet_1 = "Tut howToGet 1";
    public String tut_inBattleLevel1_1 = "Tut inBattleLevel1 1";
    /**
     * A controller or remote variant is the base text with the device word added at the end, so
     * this is "Tut inBattleLevel1 1" followed by " controller".
     */
    public String tut_inBattleLevel1_1_controller = "Tut inBattleLevel1 1 controller";
    public String tut_inBattleLevel1_2 = "Tut inBattleLevel1 2";
    public String tut_inBattleLevel1_3 = "Tut inBattleLevel1 3";
    public String tut_inBattleLevel1_4 = "Tut inBattleLevel1 4";
    public String tut_inBattleLevel1_5 = "Tut inBattleLevel1 5";
    public String tut_inBattleLevel2_1 = "Tut inBattleLevel2 1";
    public String tut_inTowerBattle_1 = "Tut inTowerBattle 1";
    public String tut_inTowerBattle_2 = "Tut inTowerBattle 2";
    public String tut_inTowerBattle_3 = "Tut inTowerBattle 3";
    public String tut_in_battleLevel2_1_controller_remote = "Tut in battleLevel2 1 controller remote";
    public String tut_pauseBattleLevel2_1 = "Tut pauseBattleLevel2 1";
    public String tut_remindAcademy_1 = "Tut remindAcademy 1";
    public String tut_remindConquer_1 = "Tut remindConquer 1";
    public String tut_startChallengeLevel2_1 = "Tut startChallengeLevel2 1";
    public String tut_startLevel2_1 = "Tut startLevel2 1";
    public String tut_startLevel2_2 = "Tut startLevel2 2";
    public String tut_startLevel2_3 = "Tut startLevel2 3";
    public String tut_startLevel2_4 = "Tut startLevel2 4";
    public String tut_unitManage_1 = "Tut unitManage 1";
    public String tut_unitManage_2 = "Tut unitManage 2";
    public String tut_unitManage_3 = "Tut unitManage 3";
    public String tut_upgradeThenGoCampaign_1 = "Tut upgradeThenGoCampaign 1";
    public String tut_upgradeThenGoCampaign_2 = "Tut upgradeThenGoCampaign 2";
    public String tut_upgradeThenGoCampaign_3 = "Tut upgradeThenGoCampaign 3";
    public String tut_upgradeThenGoCampaign_4 = "Tut upgradeThenGoCampaign 4";
    public String type_guild_name = "Type guild name";
    public String unavailable = "Unavailable";
    public String unequip = "Unequip";
    public String units = "Units";
    public String units_and_enter_support = "Units and enter support";
    public String units_colon = "Units:";
    public String unknow_error_processing_ad_battle_result = "Unknow error processing ad battle result";
    public String unknown_erro_get_server_boss = "Unknown erro get server boss";
    public String unknown_error_when_login = "Unknown error when login";
    public String unknown_error_when_register = "Unknown error when register";
    public String unlock_new_slot = "Unlock new slot";
    public String unlock_new_slot_description = "Unlock new slot description";
    public String unselect = "Unselect";
    public String update = "Update";
    public String update_application = "Update application";
    public String update_application_description = "Update application description";
    public String update_application_to_login = "Update application to login";
    public String update_data = "Update data";
    public String update_data_error = "Update data error";
    public String update_data_error_description = "Update data error description";
    public String update_guild_info_failed = "Update guild info failed";
    public String update_guild_info_successfully = "Update guild info successfully";
    public String upgrade = "Upgrade";
    public String upgrade_space = "Upgrade ";
    /**
     * user_name is "User name" and user_name_colon below is "User name:". The same
     * with/without-colon pairing is used for password and retype_password.
     */
    public String user_name = "User name";
    public String user_name_can_only = "User name can only";
    public String user_name_colon = "User name:";
    public String username_already_exist = "Username already exist";
    public String username_invalid = "Username invalid";
    public String username_is_bannded_can_not_login = "Username is bannded can not login";
    public String username_is_not_acceptable = "Username is not acceptable";
    public String username_not_exist_to_log_out = "Username not exist to log out";
    public String username_too_long = "Username too long";
    public String username_too_short = "Username too short";
    public String video = "Video";
    public String video_not_ready = "Video not ready";
    public String view_details = "View details";
    public String view_opponent = "View opponent";
    public String view_yours = "View yours";
    public String vote = "Vote";
    public String vs = "Vs";
    public String wait_for_opponent_answer = "Wait for opponent answer";
    public String waiting = "Waiting";
    public String waiting_for_match = "Waiting for match";
    public String watch = "Watch";
    public String watch_ads_checkin_get_free_hero = "Watch ads checkin get free hero";
    public String watchvideoads_currentreward_text = "Watchvideoads currentreward text";
    public String watchvideoads_extrareward_text = "Watchvideoads extrareward text";
    public String watchvideoadstext = "Watchvideoadstext";
    public String weekly = "Weekly";
    public String weekly_dungeon_require_internet_description = "Weekly dungeon require internet description";
    public String weekly_dungeon_require_internet_title = "Weekly dungeon require internet title";
    public String win_battle_gold_received_colon = "Win battle gold received:";
    public String win_colon = "Win:";
    /**
     * A "percent" in the middle attaches to the word before it, and the next word keeps its space:
     * "Win% enter".
     */
    public String win_percent_enter = "Win% enter";
    public String yes = "Yes";
    public String you = "You";
    public String you_are_banned_can_not_submit = "You are banned can not submit";
    public String you_are_not_in_guild = "You are not in guild";
    public String you_have_claimed_giftcode_contains = "You have claimed giftcode contains";
    public String you_have_claimed_this_reward = "You have claimed this reward";
    public String you_were_kicked_from_the_guild = "You were kicked from the guild";
    public String you_will_have = "You will have";
    public String your_heroes = "Your heroes";
    public String your_last_hit_reward = "Your last hit reward";
    public String your_opponent = "Your opponent";
    public String your_rank_remain = "Your rank remain";
    /**
     * Last plain text. In the methods below, the name string passed to format decides the text,
     * not the method's own name. Renaming a method alone changes nothing, but editing its string
     * does.
     */
    public String your_reward = "Your reward";

    /**
     * Two slots around a colon: ("Wins", 12) gives "Wins: 12". A third value follows after a
     * space, so ("Wins", 12, 3) gives "Wins: 12 3".
     */
    public String a_colon_b_tmp(Object... values) {
        return format("a_colon_b_tmp", values);
    }

    /**
     * The whole "_btmp" ending is cut, leaving only the a slot. ("Gold", 5) gives "Gold:" from the
     * name and then " 5" as a leftover: the same "Gold: 5" that a_colon_b_tmp gives.
     */
    public String a_colon_btmp(Object... values) {
        return format("a_colon_btmp", values);
    }

    /**
     * (75) gives "75%". With no value, the slot letter is printed and capitalised, giving "A%".
     */
    public String a_percent_tmp(Object... values) {
        return format("a_percent_tmp", values);
    }

    /**
     * (30) gives "30 seconds". The unit stays lowercase because a value opened the sentence.
     */
    public String a_seconds_tmp(Object... values) {
        return format("a_seconds_tmp", values);
    }

    /**
     * After "_btmp" is cut, the name still ends in the b slot, so (3, 10) gives "3 / 10", the same
     * as a_splash_b_tmp.
     */
    public String a_splash_b_btmp(Object... values) {
        return format("a_splash_b_btmp", values);
    }

    /**
     * (40, 100) gives "40 / 100%", with the sign attached to the second value only.
     */
    public String a_splash_b_percent_tmp(Object... values) {
        return format("a_splash_b_percent_tmp", values);
    }

    /**
     * (5, 60) gives "5 / 60 seconds".
     */
    public String a_splash_b_seconds_tmp(Object... values) {
        return format("a_splash_b_seconds_tmp", values);
    }

    /**
     * (2, 7) gives "2 / 7". With only (2), the b slot stays unfilled and prints as itself: "2 /
     * b".
     */
    public String a_splash_b_tmp(Object... values) {
        return format("a_splash_b_tmp", values);
    }

    /**
     * (4, 6) gives "4 / 6 units".
     */
    public String a_splash_b_units_tmp(Object... values) {
        return format("a_splash_b_units_tmp", values);
    }

    /**
     * (12) gives "12 units". A second value follows at the end, so (12, 3) gives "12 units 3".
     */
    public String a_units_tmp(Object... values) {
        return format("a_units_tmp", values);
    }

    /**
     * There is no slot, so every value goes at the end: (3) gives "Again multiple times 3".
     */
    public String again_multiple_times(Object... values) {
        return format("again_multiple_times", values);
    }

    /**
     * The "space" word vanishes and x takes the first value: ("Rex") gives "Attack Rex".
     */
    public String attack_space_x(Object... values) {
        return format("attack_space_x", values);
    }

    /**
     * ("Rex") gives "Attacked by Rex", the same text as the attacked_by_space field followed by
     * the name.
     */
    public String attacked_by_space_x(Object... values) {
        return format("attacked_by_space_x", values);
    }

    /**
     * "_btmp" is cut and "percent" attaches to "win", so (80) gives "Auto fight win% 80", with the
     * value after the sign.
     */
    public String auto_fight_win_percent_btmp(Object... values) {
        return format("auto_fight_win_percent_btmp", values);
    }

    /**
     * No slot: (10) gives "Betting cooldown description 10".
     */
    public String betting_cooldown_description_tmp(Object... values) {
        return format("betting_cooldown_description_tmp", values);
    }

    /**
     * The name has no "_tmp" ending, so nothing is cut: (20) gives "Boost% 20". drop_percent below
     * works the same way.
     */
    public String boost_percent(Object... values) {
        return format("boost_percent", values);
    }

    /**
     * (5) gives "Can do max quest 5".
     */
    public String can_do_max_quest_btmp(Object... values) {
        return format("can_do_max_quest_btmp", values);
    }

    /**
     * The error code is a leftover value: (404) gives "Can not get island history error code 404".
     * The three error-code methods after it behave alike.
     */
    public String can_not_get_island_history_error_code_btmp(Object... values) {
        return format("can_not_get_island_history_error_code_btmp", values);
    }

    public String can_not_rob_player_error_code_tmp(Object... values) {
        return format("can_not_rob_player_error_code_tmp", values);
    }

    public String can_not_search_players_to_rob_error_code_tmp(Object... values) {
        return format("can_not_search_players_to_rob_error_code_tmp", values);
    }

    public String can_not_start_farm_error_code_tmp(Object... values) {
        return format("can_not_start_farm_error_code_tmp", values);
    }

    /**
     * (8) gives "Complete level to combine 8".
     */
    public String complete_level_to_combine(Object... values) {
        return format("complete_level_to_combine", values);
    }

    /**
     * ("2h") gives "Conquer in 2h". Text passed in is printed unchanged.
     */
    public String conquer_in_tmp(Object... values) {
        return format("conquer_in_tmp", values);
    }

    /**
     * (3) gives "Conquer level 3".
     */
    public String conquer_level_btmp(Object... values) {
        return format("conquer_level_btmp", values);
    }

    /**
     * Words of two or more letters are never slots, so a device name passed in lands at the end:
     * ("Pad") gives "Controller connected Pad".
     */
    public String controller_connected(Object... values) {
        return format("controller_connected", values);
    }

    public String controller_disconnected(Object... values) {
        return format("controller_disconnected", values);
    }

    public String cosmetic_out_of_use(Object... values) {
        return format("cosmetic_out_of_use", values);
    }

    public String daily_reward_future_message_tmp(Object... values) {
        return format("daily_reward_future_message_tmp", values);
    }

    public String daily_rewards_title_btmp(Object... values) {
        return format("daily_rewards_title_btmp", values);
    }

    /**
     * ("Asia") gives "Device speed slow please choose other Asia".
     */
    public String device_speed_slow_please_choose_other(Object... values) {
        return format("device_speed_slow_please_choose_other", values);
    }

    /**
     * "do" has two letters and so is not a slot: ("Win level 3") gives "Do to unlock Win level 3".
     */
    public String do_to_unlock_tmp(Object... values) {
        return format("do_to_unlock_tmp", values);
    }

    public String do_to_upgrade_tmp(Object... values) {
        return format("do_to_upgrade_tmp", values);
    }

    public String done_farm_island_tmp(Object... values) {
        return format("done_farm_island_tmp", values);
    }

    /**
     * With two values, both trail the words: (45, 100) gives "Download progress 45 100".
     */
    public String download_progress_btmp(Object... values) {
        return format("download_progress_btmp", values);
    }

    /**
     * (12) gives "Drop at campaign level 12".
     */
    public String drop_at_campaign_level_tmp(Object... values) {
        return format("drop_at_campaign_level_tmp", values);
    }

    public String drop_percent(Object... values) {
        return format("drop_percent", values);
    }

    /**
     * Only "_tmp" is cut, so the digit stays on its word: (90) gives "End battle after details2
     * 90".
     */
    public String end_battle_after_details2_tmp(Object... values) {
        return format("end_battle_after_details2_tmp", values);
    }

    public String end_battle_after_details_tmp(Object... values) {
        return format("end_battle_after_details_tmp", values);
    }

    public String end_battle_before_details2_tmp(Object... values) {
        return format("end_battle_before_details2_tmp", values);
    }

    public String end_battle_before_details_tmp(Object... values) {
        return format("end_battle_before_details_tmp", values);
    }

    /**
     * "_btmp" is cut: ("3d") gives "Feature reward desc with end 3d".
     */
    public String feature_reward_desc_with_end_btmp(Object... values) {
        return format("feature_reward_desc_with_end_btmp", values);
    }

    public String final_betting_btmp(Object... values) {
        return format("final_betting_btmp", values);
    }

    /**
     * (3) gives "Full reward after battles 3".
     */
    public String full_reward_after_battles_btmp(Object... values) {
        return format("full_reward_after_battles_btmp", values);
    }

    public String generate_units_details2_tmp(Object... values) {
        return format("generate_units_details2_tmp", values);
    }

    public String generate_units_details_tmp(Object... values) {
        return format("generate_units_details_tmp", values);
    }

    public String gift_code_is_out_of_date_description(Object... values) {
        return format("gift_code_is_out_of_date_description", values);
    }

    public String guild_kick_comfirmation(Object... values) {
        return format("guild_kick_comfirmation", values);
    }

    public String guild_promo_comfirmation(Object... values) {
        return format("guild_promo_comfirmation", values);
    }

    /**
     * (20) gives "Hero border level 20".
     */
    public String hero_border_level(Object... values) {
        return format("hero_border_level", values);
    }

    public String hero_health_remain_details2_tmp(Object... values) {
        return format("hero_health_remain_details2_tmp", values);
    }

    public String hero_health_remain_details_tmp(Object... values) {
        return format("hero_health_remain_details_tmp", values);
    }

    /**
     * "num" is not a slot, so (2, 5) gives "Heroes package num heroes selected 2 5", with both
     * values at the end in the order passed.
     */
    public String heroes_package_num_heroes_selected(Object... values) {
        return format("heroes_package_num_heroes_selected", values);
    }

    public String invalid_token(Object... values) {
        return format("invalid_token", values);
    }

    public String kill_units_details2_tmp(Object... values) {
        return format("kill_units_details2_tmp", values);
    }

    public String kill_units_details_tmp(Object... values) {
        return format("kill_units_details_tmp", values);
    }

    /**
     * (9) gives "Level 9", the same as level_tmp below.
     */
    public String level_btmp(Object... values) {
        return format("level_btmp", values);
    }

    /**
     * ("1-3") gives "Level name title 1-3".
     */
    public String level_name_title(Object... values) {
        return format("level_name_title", values);
    }

    public String level_only_open_at_day_of_week_tmp(Object... values) {
        return format("level_only_open_at_day_of_week_tmp", values);
    }

    public String level_only_open_at_days_of_week(Object... values) {
        return format("level_only_open_at_days_of_week", values);
    }

    /**
     * (9) gives "Level 9". With no value it gives "Level", equal to the level field.
     */
    public String level_tmp(Object... values) {
        return format("level_tmp", values);
    }

    public String like_us_to_receive_tmp(Object... values) {
        return format("like_us_to_receive_tmp", values);
    }

    public String loading_btmp(Object... values) {
        return format("loading_btmp", values);
    }

    /**
     * The currency words come in name order, followed by the values: (100) gives "Missing gold
     * gems tickets ad point 100".
     */
    public String missing_gold_gems_tickets_ad_point(Object... values) {
        return format("missing_gold_gems_tickets_ad_point", values);
    }

    /**
     * "name" is a word, not a slot, so ("Quest", 2, 5) gives "Name complete status Quest 2 5".
     */
    public String name_complete_status_btmp(Object... values) {
        return format("name_complete_status_btmp", values);
    }

    public String name_completed_btmp(Object... values) {
        return format("name_completed_btmp", values);
    }

    public String name_with_level_btmp(Object... values) {
        return format("name_with_level_btmp", values);
    }

    public String new_data_description(Object... values) {
        return format("new_data_description", values);
    }

    public String next_once_reward_on_day_of_week(Object... values) {
        return format("next_once_reward_on_day_of_week", values);
    }

    public String not_generate_details_tmp(Object... values) {
        return format("not_generate_details_tmp", values);
    }

    /**
     * (2) gives "Open left 2".
     */
    public String open_left(Object... values) {
        return format("open_left", values);
    }

    public String or_buy_btmp(Object... values) {
        return format("or_buy_btmp", values);
    }

    /**
     * (4) gives "Pause level 4".
     */
    public String pause_level(Object... values) {
        return format("pause_level", values);
    }

    /**
     * This method ignores its own name and formats "pay_with_mobile_card_for_x". x becomes "gold"
     * when the first value is Boolean.TRUE, and "gems" for anything else, including null or false:
     * (true) gives "Pay with mobile card for gold". At least one value is needed because values[0]
     * is read, and later values are dropped.
     */
    public String pay_with_mobile_card(Object... values) {
        return format("pay_with_mobile_card_for_x", Boolean.TRUE.equals(values[0]) ? "gold" : "gems");
    }

    public String ping_high_please_choose_other(Object... values) {
        return format("ping_high_please_choose_other", values);
    }

    /**
     * "num" stays a word: (3) gives "Please select num heroes 3".
     */
    public String please_select_num_heroes(Object... values) {
        return format("please_select_num_heroes", values);
    }

    /**
     * (7) gives "Progress 7".
     */
    public String progress_btmp(Object... values) {
        return format("progress_btmp", values);
    }

    public String quick_sell_items_tmp(Object... values) {
        return format("quick_sell_items_tmp", values);
    }

    /**
     * Does not call format. It returns one of the plain fields daily, weekly or monthly, as they
     * stand at the moment of the call.
     */
    public String race_type(Object... values) {
        // The type comes as a RaceType or as its index.
        int type = values[0] instanceof RaceType ? ((RaceType) values[0]).index : (Integer) values[0];
        // 0 gives daily, 1 gives weekly, and every other number, negatives included, gives
        // monthly. The first value must be a RaceType or an Integer: any other type fails the
        // cast, and a null fails when unboxed.
        return type == 0 ? daily : type == 1 ? weekly : monthly;
    }

    /**
     * (15) gives "Receive ad point 15". The ga and pv point methods below differ only in that
     * word.
     */
    public String receive_ad_point(Object... values) {
        return format("receive_ad_point", values);
    }

    public String receive_ga_point(Object... values) {
        return format("receive_ga_point", values);
    }

    public String receive_lost_amout(Object... values) {
        return format("receive_lost_amout", values);
    }

    public String receive_pv_point(Object... values) {
        return format("receive_pv_point", values);
    }

    /**
     * (10) gives "Region top 10".
     */
    public String region_top(Object... values) {
        return format("region_top", values);
    }

    /**
     * x takes the first value in the middle of the sentence: (2) gives "Remain reward after 2
     * roberies".
     */
    public String remain_reward_after_x_roberies_btmp(Object... values) {
        return format("remain_reward_after_x_roberies_btmp", values);
    }

    public String remember_username_btmp(Object... values) {
        return format("remember_username_btmp", values);
    }

    /**
     * (30) gives "Require hero level 30".
     */
    public String require_hero_level_btmp(Object... values) {
        return format("require_hero_level_btmp", values);
    }

    public String result_of_combination_tmp(Object... values) {
        return format("result_of_combination_tmp", values);
    }

    public String return_gems_btmp(Object... values) {
        return format("return_gems_btmp", values);
    }

    /**
     * (500) gives "Server full cant connect 500".
     */
    public String server_full_cant_connect(Object... values) {
        return format("server_full_cant_connect", values);
    }

    /**
     * ("Armor") gives "Stats name Armor".
     */
    public String stats_name(Object... values) {
        return format("stats_name", values);
    }

    public String suggestions_to_win_level_btmp(Object... values) {
        return format("suggestions_to_win_level_btmp", values);
    }

    /**
     * ("Asia", 120) gives "Text then ping Asia 120".
     */
    public String text_then_ping_tmp(Object... values) {
        return format("text_then_ping_tmp", values);
    }

    /**
     * No "_tmp" ending and no slot: (3) gives "Today attack chances 3".
     */
    public String today_attack_chances(Object... values) {
        return format("today_attack_chances", values);
    }

    public String top_players_will_receive_btmp(Object... values) {
        return format("top_players_will_receive_btmp", values);
    }

    /**
     * (-1) gives "Unknown return code -1".
     */
    public String unknown_return_code(Object... values) {
        return format("unknown_return_code", values);
    }

    public String upgrade_conquer_to_receive_more_gold(Object... values) {
        return format("upgrade_conquer_to_receive_more_gold", values);
    }

    /**
     * ("Rex") gives "Use hero details Rex".
     */
    public String use_hero_details_tmp(Object... values) {
        return format("use_hero_details_tmp", values);
    }

    public String use_hero_tmp(Object... values) {
        return format("use_hero_tmp", values);
    }

    public String view_mission_btmp(Object... values) {
        return format("view_mission_btmp", values);
    }

    public String vote_us_to_receive_tmp(Object... values) {
        return format("vote_us_to_receive_tmp", values);
    }

    /**
     * (5) gives "Win campaign level 5". The three methods after it add their own words before the
     * value, such as "Win campaign level to open 5".
     */
    public String win_campaign_level_tmp(Object... values) {
        return format("win_campaign_level_tmp", values);
    }

    public String win_campaign_level_to_betting_tmp(Object... values) {
        return format("win_campaign_level_to_betting_tmp", values);
    }

    public String win_campaign_level_to_join_online_tmp(Object... values) {
        return format("win_campaign_level_to_join_online_tmp", values);
    }

    public String win_campaign_level_to_open(Object... values) {
        return format("win_campaign_level_to_open", values);
    }

    public String win_level_to_unlock_tmp(Object... values) {
        return format("win_level_to_unlock_tmp", values);
    }

    /**
     * (3) gives "You can use num times cosmetic 3".
     */
    public String you_can_use_num_times_cosmetic(Object... values) {
        return format("you_can_use_num_times_cosmetic", values);
    }

    /**
     * (5, "Kill 10") gives "At campaign level mission 5 Kill 10".
     */
    public String at_campaign_level_mission_tmp(Object... values) {
        return format("at_campaign_level_mission_tmp", values);
    }

    /**
     * (10) gives "Upgrade to level 10".
     */
    public String upgrade_to_level_btmp(Object... values) {
        return format("upgrade_to_level_btmp", values);
    }

    public String do_to_open_campaign_map_tmp(Object... values) {
        return format("do_to_open_campaign_map_tmp", values);
    }

    /**
     * x is the last word, so the value takes its place rather than trailing after it: ("10:00")
     * gives "On time 10:00".
     */
    public String on_time_x(Object... values) {
        return format("on_time_x", values);
    }

    /**
     * ("today") gives "Result on date today".
     */
    public String result_on_date_btmp(Object... values) {
        return format("result_on_date_btmp", values);
    }

    public String receive_gems_from_tapjoy_btmp(Object... values) {
        return format("receive_gems_from_tapjoy_btmp", values);
    }

    /**
     * x comes before "win", so (3) gives "Reward each 3 win". A second value would follow after
     * "win".
     */
    public String reward_each_x_win(Object... values) {
        return format("reward_each_x_win", values);
    }
}
