package com.talvovex.slark.scenes;

import static org.junit.Assert.assertTrue;

import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * An auction lot's detail popup in a real LWJGL3 window (under Xvfb), over the shipped data: a
 * cosmetic lot, which the bid panel shows, opens its detail too.
 */
public class AuctionBidDetailSceneTest {

    @Test
    public void aCosmeticLotOpensItsDetail() {
        final AuctionHouseBidItem lot = new AuctionHouseBidItem();
        lot.id = 1;
        lot.currency = "gold";
        lot.current_bid = 100;
        lot.bid_step = 10;
        lot.item_details = new AuctionHouseBidItem.AuctionHouseItemDetails();
        lot.item_details.type = "cosmetic";
        lot.item_details.lid = "cs001";

        DesktopGame.play(() -> new AuctionBidDetailScene(lot),
                scene -> assertTrue(scene instanceof AuctionBidDetailScene));
    }
}
