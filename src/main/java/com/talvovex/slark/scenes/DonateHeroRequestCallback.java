/*
 * Handles the server's answer to a donate-hero join request by mapping its error code to a toast.
 * Only errorcode 0 changes state: it stores the donated hero's lid against picker.heroIndex in the
 * profile, saves the profile and refetches the scene's applied guilds so the apply buttons update.
 * Codes other than 0 to 4 and -1 show nothing.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.Toast2;

class DonateHeroRequestCallback extends HttpCallback {

    final GuildMembersHttp.DonateHeroHttp donateHero;
    final DonateHeroPicker picker;

    DonateHeroRequestCallback(DonateHeroPicker picker, TaskExecutor executor, GuildMembersHttp.DonateHeroHttp donateHero) {
        super(executor);
        this.picker = picker;
        this.donateHero = donateHero;
    }

    @Override
    protected void execute() {
        // A transport failure or any status other than 200 skips parsing and only shows a
        // connection toast.
        if (success && responseCode == 200) {
            try {
                ErrorableHttp lRet = GameServerApi.parseJson(
                        ErrorableHttp.class, body);
                if (lRet.errorcode == 0) {
                    Toast2.showToast(Game.tModel.guild_apply_success);
                    Game.profile.donatedGuildHeroForApplying.put(donateHero.lid, picker.heroIndex);
                    Game.profileStore.save();
                    picker.scene.fetchAppliedGuilds();
                } else if (lRet.errorcode == 1) {
                    Toast2.showToast(Game.tModel.guild_apply_failed);
                } else if (lRet.errorcode == 2) {
                    Toast2.showToast(Game.tModel.already_in_guild);
                    // Code 2 shows the already-in-guild message and also reloads the guild
                    // profile.
                    GuildHelper.refreshGuildProfile();
                } else if (lRet.errorcode == 3) {
                    Toast2.showToast(Game.tModel.max_guild_request_reached);
                } else if (lRet.errorcode == 4) {
                    Toast2.showToast(Game.tModel.guild_cant_accept_anymore_member);
                } else if (lRet.errorcode == -1) {
                    Toast2.showToast("Something wrong");
                }
            } catch (Exception ex) {
                // A parse failure still refetches the applied guilds, so the buttons resync with
                // the server even when the reply is unreadable.
                AppLog.errorWithThrowable("Error parsing retrive profile result", ex);
                Toast2.showToast("Something wrong");
                picker.scene.fetchAppliedGuilds();
            }
        } else {
            Toast2.showToast("cannot connect");
        }
    }
}
