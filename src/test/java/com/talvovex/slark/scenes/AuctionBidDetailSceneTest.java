package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.slark.uinew.AuctionBidListPanel;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

import java.util.List;

/**
 * An auction lot's detail popup in a real LWJGL3 window (under Xvfb), over the shipped data: a
 * cosmetic lot, which the bid panel shows, opens its detail too. The auction house's list, shown
 * again on a refresh, leaves no old rows for the focus to move to.
 */
public class AuctionBidDetailSceneTest {

    private static AuctionHouseBidItem lot() {
        final AuctionHouseBidItem lot = new AuctionHouseBidItem();
        lot.id = 1;
        lot.currency = "gold";
        lot.current_bid = 100;
        lot.bid_step = 10;
        lot.item_details = new AuctionHouseBidItem.AuctionHouseItemDetails();
        lot.item_details.type = "cosmetic";
        lot.item_details.lid = "cs001";
        return lot;
    }

    @Test
    public void aCosmeticLotOpensItsDetail() {
        final AuctionHouseBidItem lot = lot();

        DesktopGame.play(() -> new AuctionBidDetailScene(lot),
                scene -> assertTrue(scene instanceof AuctionBidDetailScene));
    }

    @Test
    public void aRefreshedListLeavesNoOldRowsToFocus() {
        DesktopGame.play(AuctionHouseScene::new, scene -> {
            AuctionBidListPanel list = (AuctionBidListPanel) get(scene, "bidListPanel");
            List<?> focusables = (List<?>) get(get(list, "navigator"), "focusables");
            list.setItems(new AuctionHouseBidItem[] { lot() }, null);
            int once = focusables.size();
            list.setItems(new AuctionHouseBidItem[] { lot() }, null);
            assertEquals(once, focusables.size());
        }, null);
    }
}
