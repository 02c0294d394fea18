/*
 * Static helpers shared by the network code. registerClasses sets up a Kryo instance with every
 * class sent over the wire and is called from GameClient's constructor. sendMessage chooses the
 * transport for a message, and truncateChat limits chat length.
 */
package com.talvovex.slark.network;

import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.BattleCompletedNCmd;
import com.talvovex.slark.network.model.BattleType;
import com.talvovex.slark.network.model.ChatLocalNCmd;
import com.talvovex.slark.network.model.ChatNCmd;
import com.talvovex.slark.network.model.DealNCmd;
import com.talvovex.slark.network.model.EndBotBattleNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.NoticeNCmd;
import com.talvovex.slark.network.model.PlayerInfoNCmd;
import com.talvovex.slark.network.model.PlayerInfoSimpleNCmd;
import com.talvovex.slark.network.model.ReconnectInfoNCmd;
import com.talvovex.slark.network.model.RemoteNCmd;
import com.talvovex.slark.network.model.RemoteResultNCmd;
import com.talvovex.slark.network.model.RequestFreeBattleListNCmd;
import com.talvovex.slark.network.model.RequestRecentChatsNCmd;
import com.talvovex.slark.network.model.RequestStartBatttleNCmd;
import com.talvovex.slark.network.model.ServerStatusNCmd;
import com.talvovex.slark.network.model.ShowDealNCmd;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.network.model.StartBotBattleNCmd;
import com.talvovex.slark.network.model.UpdateStatsNCmd;
import com.talvovex.slark.turncommands.model.BatchTCmds;
import com.talvovex.slark.turncommands.model.FakeTCmd;
import com.talvovex.slark.turncommands.model.FastReliableTCmd;
import com.talvovex.slark.turncommands.model.FastTCmd;
import com.talvovex.slark.turncommands.model.GameTCmd;
import com.talvovex.slark.turncommands.model.GenerateUnitTCmd;
import com.talvovex.slark.turncommands.model.HandShakeTCmd;
import com.talvovex.slark.turncommands.model.HeroAttackTCmd;
import com.talvovex.slark.turncommands.model.MoveTCmd;
import com.talvovex.slark.turncommands.model.MoveToTargetTCmd;
import com.talvovex.slark.turncommands.model.RequestResendTCmd;
import com.talvovex.slark.turncommands.model.SyncTCmd;
import com.talvovex.slark.turncommands.model.TCmd;
import com.talvovex.slark.turncommands.model.UseEquipmentTCmd;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Connection;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkUtils {
	private NetworkUtils() {
		// Prevent instance
	}

	/**
	 * Kryo gives each registered class the next free id in call order, and ids rather than class
	 * names go on the wire, so client and server must register the same classes in the same
	 * sequence. Appending a class keeps every earlier id, while inserting one shifts all later ids
	 * and breaks communication with a peer that uses the old order. Array types such as PickData[]
	 * are separate classes and need their own registration.
	 */
	public static void registerClasses(Kryo kryo) {
		// All network classes must be registered at client and server
		// The order of this block affects network compatibility,
		// so try to append classes instead of inserting
		kryo.register(int[].class);
		kryo.register(float[].class);
		kryo.register(String[].class);
		kryo.register(ArrayList.class);
		kryo.register(HashMap.class);

		kryo.register(Side.class);
		kryo.register(PickData.class);
		kryo.register(PickData[].class);
		kryo.register(UpgradeData.class);
		kryo.register(UpgradeData[].class);
		kryo.register(BattleType.class);

		kryo.register(FastNCmd.class);
		kryo.register(ServerStatusNCmd.class);
		kryo.register(PlayerInfoNCmd.class);
		kryo.register(PlayerInfoSimpleNCmd.class);
		kryo.register(InviteNCmd.class);
		kryo.register(RequestFreeBattleListNCmd.class);
		kryo.register(RequestRecentChatsNCmd.class);
		kryo.register(ChatNCmd.class);
		kryo.register(NoticeNCmd.class);

		kryo.register(StartBattleNCmd.class);
		kryo.register(BattleCompletedNCmd.class);
		kryo.register(UpdateStatsNCmd.class);
		kryo.register(ChatLocalNCmd.class);
		kryo.register(DealNCmd.class);
		kryo.register(RequestStartBatttleNCmd.class);
		kryo.register(RemoteNCmd.class);
		kryo.register(RemoteResultNCmd.class);

		kryo.register(ReconnectInfoNCmd.class);

		// These classes must be in this order
		kryo.register(FakeTCmd.class);
		kryo.register(TCmd.class);
		kryo.register(FastTCmd.class);
		kryo.register(FastReliableTCmd.class);
		kryo.register(BatchTCmds.class);
		kryo.register(RequestResendTCmd.class);
		kryo.register(HandShakeTCmd.class);
		kryo.register(SyncTCmd.class);
		kryo.register(MoveTCmd.class);
		kryo.register(MoveToTargetTCmd.class);
		kryo.register(HeroAttackTCmd.class);
		kryo.register(GenerateUnitTCmd.class);
		kryo.register(UseEquipmentTCmd.class);

		// Classes added after the turn command block go at the end, which leaves every earlier id
		// unchanged.
		kryo.register(StartBotBattleNCmd.class);
		kryo.register(EndBotBattleNCmd.class);

		kryo.register(GameTCmd.class);
		kryo.register(ShowDealNCmd.class);
	}

	public static void sendMessage(Connection connection, Object message, boolean udp) {
		// true sends the message over the connection's UDP channel and false over TCP; nothing
		// else about the message changes.
		if (udp) {
			connection.sendUDP(message);
		} else {
			connection.sendTCP(message);
		}
	}

	public static String truncateChat(String chat) {
		// Keeps at most MAX_CHAT_LENGTH characters: a 150-character message becomes its first 100,
		// and one of 100 or fewer is returned unchanged. A null chat throws NullPointerException.
		if (chat.length() > NetworkConfig.MAX_CHAT_LENGTH) {
			return chat.substring(0, NetworkConfig.MAX_CHAT_LENGTH);
		} else {
			return chat;
		}
	}

}
