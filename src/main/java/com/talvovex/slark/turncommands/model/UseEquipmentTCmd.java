package com.talvovex.slark.turncommands.model;

import com.talvovex.slark.ingame.model.Side;

/**
 * A side uses the equipment with id equipmentLid.
 */
public class UseEquipmentTCmd extends GameTCmd {
    public Side side;
    public String equipmentLid;

    public UseEquipmentTCmd() {
    }

    public UseEquipmentTCmd(Side side, String equipmentLid) {
        this.side = side;
        this.equipmentLid = equipmentLid;
    }
}
