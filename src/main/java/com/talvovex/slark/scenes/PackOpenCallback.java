/*
 * Performs a pack open once server time is known. It chooses how the open is paid, calls
 * GachaScene.openPack, counts a free open against the day, and undoes the payment if nothing was
 * won. An open is free when FreeOpenCallback set freeReady; otherwise it uses one stored paid
 * open, or else the pack price. After a completed attempt it runs the owner's next runnable so the
 * row's free state is redrawn.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.jarvis.log.AppLog;

class PackOpenCallback implements TimeListener {
    final PackOpenListener owner;

    PackOpenCallback(PackOpenListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTick(long serverTimeAtIssue) {
        long now = DateUtils.toLocalMillis(serverTimeAtIssue);

        owner.button.setDisabled(false);

        // for dev
        if (GameConfig.isRetryOnFail && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
            DynamicIndex.PriceData followUpPrice = owner.pack.price;
            Toast2.showToast("DEV ALL-IN");
            while (CostUtils.canAffordPrice(followUpPrice)) {
                if (owner.scene.openPack(false, false, owner.range, owner.pack, owner.userData)) {
                    DynamicIndex.PriceData fastPrice = owner.pack.fastPrice;
                    if (fastPrice != null) {
                        followUpPrice = fastPrice;
                    }
                } else {
                    AppLog.warning("can not gacha");
                    break;
                }

            }
            return;
        }

        // neither free nor from a paid unused open: pay the price
        boolean paidWithPrice = false;
        // The stored count is decremented only when it is above zero: a stored count of 2 becomes
        // 1 and skips the price, while 0 falls through to the price check.
        if (!owner.freeReady.get() && (owner.userData.paidUnusedOpens.reveal() <= 0 || owner.userData.paidUnusedOpens.subtractAndGet(1) < 0)) {
            // When this returns true the price counts as paid, since a failed open below adds the
            // full price back.
            paidWithPrice = CostUtils.canAffordPrice(owner.pack.price);
            if (!paidWithPrice) {
                return;
            }
        }

        // The second argument is true for free and stored opens, so only opens paid with the price
        // get the reward scene's retry offer.
        boolean success = owner.scene
                .openPack(
                        owner.freeReady.get(),
                        !paidWithPrice,
                        owner.range,
                        owner.pack, owner.userData);

        if (success) {
            if (owner.freeReady.get()) {
                // update the next free open

                // every day reset freeOpenCountToday
                if (DateUtils.isSameDay(owner.userData.lastFreeOpenTime, now)) {
                    owner.userData.freeOpenCountToday += 1;
                } else {
                    owner.userData.freeOpenCountToday = 1;
                }
                owner.userData.lastFreeOpenTime = now;

                AnalyticsLogger.logGachaFreeOpen(owner.range.lid, owner.pack.pid);
            }
        } else if (owner.freeReady.get()) {
            Toast2.showMessageSimple(Game.tModel.gacha_fail_title,
                    Game.tModel.gacha_fail_description);
        } else {
            Toast2.showMessageSimple(Game.tModel.gacha_fail_title,
                    Game.tModel.gacha_fail_return_fee_description);
            if (paidWithPrice) {
                CostUtils.add(
                        owner.pack.price.gold.reveal(),
                        owner.pack.price.gems.reveal(),
                        owner.pack.price.tickets.reveal());
            } else {
                owner.userData.paidUnusedOpens.add(1);
            }
        }

        // Skipped by the early returns above, so the row is not redrawn after an unaffordable tap
        // or the dev path.
        if (owner.next != null) {
            owner.next.run();
        }
    }

    @Override
    public void onFinish() {
        // Re-enables the button without opening anything.
        owner.button.setDisabled(false);
        Toast2.showToast(Game.tModel.can_not_connect_to_server);
    }
}
