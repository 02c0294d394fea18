/*
 * Checks turn commands in three ways: their sort order, their pooled create and free cycle, and a
 * Kryo round trip using the classes registered by NetworkUtils. The helper at writes turn, order
 * and ack straight onto a command before sorting.
 */
package com.talvovex.slark.turncommands.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TurnCommandsTest {

    private static GameTCmd at(GameTCmd cmd, int turn, int order, int ack) {
        cmd.turn = turn;
        // order is cast to byte, so values above 127 wrap to negative numbers.
        cmd.order = (byte) order;
        cmd.ack = ack;
        return cmd;
    }

    @Test
    public void bothPlayersRunCommandsByTurnThenSideThenAck() {
        GameTCmd a = at(new UseEquipmentTCmd(Side.Right, "e1"), 3, 1, 0);
        GameTCmd b = at(new UseEquipmentTCmd(Side.Left, "e2"), 3, 0, 7);
        GameTCmd c = at(new UseEquipmentTCmd(Side.Left, "e3"), 2, 0, 9);
        GameTCmd d = at(new UseEquipmentTCmd(Side.Left, "e4"), 3, 0, 5);
        List<GameTCmd> received = new ArrayList<GameTCmd>();
        Collections.addAll(received, a, b, c, d);
        // Sorting without a comparator relies on the commands' own compareTo.
        Collections.sort(received);
        // c has the lowest turn, 2. Within turn 3, order 0 (d and b) comes before order 1 (a), and
        // d's ack 5 precedes b's ack 7.
        assertEquals(List.of(c, d, b, a), received);
    }

    @Test
    public void createdCommandsComeBackThroughTheirPoolOnce() {
        MoveTCmd first = MoveTCmd.create(4, 1);
        first.turn = 12;
        first.freeToPool();
        // a second free of the same command must not hand it out twice
        first.freeToPool();
        MoveTCmd second = MoveTCmd.create(5, -1);
        MoveTCmd third = MoveTCmd.create(6, 0);
        // After a double free, the next create hands back the freed command once, and the create
        // after that makes a new one.
        assertSame(first, second);
        assertNotSame(second, third);
        assertEquals(5, second.entityUid);
        assertEquals(-1, second.direction);
        // The reused command carries the new entity id and direction, and its turn of 12 is reset
        // to 0.
        assertEquals(0, second.turn);
    }

    @Test
    public void commandsCrossTheNetworkWithTheirData() {
        Kryo kryo = new Kryo();
        NetworkUtils.registerClasses(kryo);
        GenerateUnitTCmd cmd = GenerateUnitTCmd.create(Side.Right, "u07", 120.5f);
        cmd.turn = 40;
        cmd.ack = 3;
        cmd.order = 1;
        cmd.fastForwardTurn = 38;
        BatchTCmds batch = new BatchTCmds();
        batch.list = new ArrayList<GameTCmd>();
        batch.list.add(cmd);
        batch.list.add(MoveToTargetTCmd.create(9, -30f));

        Output out = new Output(1024);
        // writeClassAndObject stores the class along with the data, so readClassAndObject can
        // rebuild BatchTCmds without being told the type.
        kryo.writeClassAndObject(out, batch);
        BatchTCmds copy = (BatchTCmds) kryo.readClassAndObject(new Input(out.toBytes()));

        GenerateUnitTCmd unit = (GenerateUnitTCmd) copy.list.get(0);
        assertSame(Side.Right, unit.side);
        assertEquals("u07", unit.unit);
        assertEquals(120.5f, unit.x, 0f);
        assertEquals(40, unit.turn);
        assertEquals(3, unit.ack);
        assertEquals(1, unit.order);
        assertEquals(38, unit.fastForwardTurn);
        // a received command belongs to no pool
        assertNull(unit.getPool());
        assertEquals(-30f, ((MoveToTargetTCmd) copy.list.get(1)).x, 0f);
    }
}
