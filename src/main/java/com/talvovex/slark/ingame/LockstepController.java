/*
 * Runs a two-sided lockstep simulation over the network. Each local command gets a sequential ack,
 * is scheduled a few turns ahead and is sent to the peer. It only runs after the peer echoes it
 * back. Opponent commands are accepted in ack order, moved to the current turn if they arrive
 * late, echoed back and queued. `update` advances the world in fixed steps of 1/60 s, six per
 * turn. It moves to the next turn only when no echo of a local command is still blocking it, and
 * it fast-forwards when the peer reports a later turn. A handshake, started by side index 0, must
 * finish before game commands flow, and side index 0 also drives the periodic sync.
 */
package com.talvovex.slark.ingame;

import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.NetworkUtils;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.turncommands.model.BatchTCmds;
import com.talvovex.slark.turncommands.model.GameTCmd;
import com.talvovex.slark.turncommands.model.HandShakeTCmd;
import com.talvovex.slark.turncommands.model.RequestResendTCmd;
import com.talvovex.slark.turncommands.model.SyncTCmd;
import com.talvovex.slark.turncommands.model.TCmd;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class LockstepController extends TurnCommandExecutor implements NetworkListener {
	
	private final static float DEFAULT_SCALE = 1.0f;
	/**
	 * Six steps of 1/60 s make a turn of 0.1 s, and `SYNC_INTERVAL` is two turns, 0.2 s.
	 */
	private final static int LOGIC_STEPS_PER_TURN = 6;
	private final static float STEP_SECONDS = 1.0f / (60 * DEFAULT_SCALE);
	private final static float TURN_SECONDS = STEP_SECONDS * LOGIC_STEPS_PER_TURN;
	private final static float SYNC_INTERVAL = (2 * TURN_SECONDS) / DEFAULT_SCALE;
	
	/**
	 * Resent commands go out in TCP batches of at most this many.
	 */
	private final static int MAX_BATCH_SIZE = 10;
	/**
	 * Caps both the padding in turns and the number of turns fast-forwarded in one update.
	 */
	private final static int MAX_CATCHUP_TURNS = 10;
	
	// -- CONSTRUCTOR -----------------------------------------------------------
	
	private final Side side;
	/**
	 * Compared with `cmd.order` to tell this side's commands from the opponent's.
	 */
	private final byte localOrder;
	
	private boolean handShaken;
	private float handShakeTimer;
	/**
	 * Local commands issued before the handshake, flushed over TCP once it completes.
	 */
	private final ArrayList<GameTCmd> pendingBeforeHandShake;
	/**
	 * Raised to the next turn while the current turn is finished but blocked, so new commands
	 * target at least that turn.
	 */
	private int nextTurnHint;
	
	/**
	 * Highest local ack whose echo arrived in sequence; -1 means none yet.
	 */
	private int lastReceivedAck;
	private int nextSendAck;
	/**
	 * Keeps the turns of successive local commands non-decreasing.
	 */
	private int lastAssignedTurn;
	/**
	 * Delay in turns added to each local command's turn to cover the round trip.
	 */
	private int paddingTurns;
	
	private int currentTurn;
	/**
	 * Equals `currentTurn` once all six steps of that turn have run.
	 */
	private int lastProcessedTurn;
	private float accumulatedTime;
	private int cycleCount;
	
	/**
	 * Turn of the first local command in the current wait for echoes; used with
	 * `pendingRespondCount` by `canAdvanceTurn`.
	 */
	private int waitStartTurn;
	private int pendingRespondCount;
	private int lastRespondTurn;
	/**
	 * Local commands not yet executed; `isFinished` requires zero.
	 */
	private int pendingExecutions;
	private int fastForwardTargetTurn;
	private boolean fastForwarding;
	
	private float syncTimer;
	/**
	 * Local commands by ack, kept so `resendAcks` can repeat them until they execute.
	 */
	private final HashMap<Integer, GameTCmd> sentCmds;
	private final LinkedList<GameTCmd> receivedCmds;
	private int nextExpectedAck;
	/**
	 * Opponent commands by ack. Ones arriving ahead of a gap are kept unprocessed, and accepted
	 * ones are kept so a repeated ack can be re-echoed, until a sync lets `handleSync` drop them.
	 */
	private final HashMap<Integer, GameTCmd> opponentCmds;
	
	private int resendCount;
	private HashMap<Integer, CommandTrace> traces;
	private int totalTurnDifference;
	private long totalNetworkDelay;
	private int tracedCount;
	
	public LockstepController(BattleSideController sideController, BattleContext battleContext, World world,
			EntityFactory entityFactory, BattleFieldSystem battleFieldSystem, Side side) {
		
		super(sideController, battleContext, world, entityFactory, battleFieldSystem);
		
		this.side = side;
		this.localOrder = (byte) side.index.reveal();
		
		AppLog.debug("pading turn: ", paddingTurns);
		
		Game.network.addListener(this);
		handShaken = false;
		handShakeTimer = 0;
		pendingBeforeHandShake = new ArrayList<GameTCmd>();
		
		lastReceivedAck = -1;
		nextSendAck = 0;
		lastAssignedTurn = 0;
		// Twice the latency approximates a round trip. For example, a latency of 150 ms gives 300
		// ms, which is 3 turns.
		paddingTurns = computePaddingTurns(Game.network.getLatency() * 2);
		
		currentTurn = 0;
		lastProcessedTurn = -1;
		accumulatedTime = 0;
		cycleCount = 0;
		
		waitStartTurn = 0;
		pendingRespondCount = 0;
		lastRespondTurn = -1;
		pendingExecutions = 0;
		fastForwardTargetTurn = -1;
		fastForwarding = false;
		
		syncTimer = 0;
		sentCmds = new HashMap<Integer, GameTCmd>();
		receivedCmds = new LinkedList<GameTCmd>();
		nextExpectedAck = 0;
		opponentCmds = new HashMap<Integer, GameTCmd>();
		
		// `traces` exists only under this flag, and every use of it below checks the same flag.
		if (GameConfig.isRetryOnFail) {
			resendCount = 0;
			traces = new HashMap<Integer, CommandTrace>();
			totalTurnDifference = 0;
			totalNetworkDelay = 0;
			tracedCount = 0;
		}
		
		waitingForPeer = true;
		peerWaitTimer = 0;
		
	}
	
	/**
	 * Converts milliseconds to turns of 0.1 s, rounds and clamps to [0, 10]. For example, 250 ms
	 * gives 2.5, which rounds to 3, and 2000 ms gives 20, which clamps to 10.
	 */
	private int computePaddingTurns(long delayMillis) {
		int paddingTurns = MathUtils.round(delayMillis * 1f / 1000 / TURN_SECONDS);
		paddingTurns = MathUtils.clamp(paddingTurns, 0, MAX_CATCHUP_TURNS);

		AppLog.debug("update padding turn: ", paddingTurns);
		
		return paddingTurns;
	}
	
	/**
	 * Zero or negative means `allowUdp` ignores how many resends have happened.
	 */
	private static int resendLimit = -1;
	
	/**
	 * Blocks while a local echo is outstanding, the wait started at or before this turn, and the
	 * last echo received was for this turn or earlier. This keeps the game from passing a turn
	 * whose commands may still be missing.
	 */
	private boolean canAdvanceTurn() {
		if (pendingRespondCount != 0 && waitStartTurn <= currentTurn && lastRespondTurn <= currentTurn) {
			return false;
		}
		return true;
	}
	
	private void executePendingCommands() {
		// The loop below stops at the first command of a later turn, so it depends on this
		// ordering putting lower turns first.
		Collections.sort(receivedCmds);
		Iterator<GameTCmd> iterator = receivedCmds.iterator();
		while (iterator.hasNext()) {
			GameTCmd cmd = iterator.next();
			if (cmd.turn == currentTurn) {
				iterator.remove();
				executeCommand(cmd);
				// A local command no longer needs resending once executed. An opponent command
				// still held in `opponentCmds` is freed later by `handleSync` instead.
				if (cmd.order == localOrder) {
					pendingExecutions--;
					
					if (GameConfig.isRetryOnFail) {
						CommandTrace trace = traces.get(cmd.ack);
						if (trace != null) {
							trace.logicDoneTime = System.currentTimeMillis();
							AppLog.debug(
									"command name: ", trace.commandName,
									"\ndelay network: ", trace.networkArrivalTime - trace.sendTime,
									"; delay logic: ", trace.logicDoneTime - trace.networkArrivalTime,
									"; delay all: ", trace.logicDoneTime - trace.sendTime,
									"; missed: ", trace.missedCount,
									"\ndifferent turn: ", currentTurn - trace.turn);
							
							totalTurnDifference += currentTurn - trace.turn;
							totalNetworkDelay += trace.networkArrivalTime - trace.sendTime;
							tracedCount++;
							
							traces.remove(cmd.ack);
							trace.free();
						} else {
							AppLog.warning("execute a command without trace ", cmd);
						}
					}
					
					sentCmds.remove(cmd.ack);
					cmd.freeToPool();
				} else {
					if (!opponentCmds.containsKey(cmd.ack)) {
						cmd.freeToPool();
					}
				}
			} else if (cmd.turn < currentTurn) {
				AppLog.debug("pending turn is ", cmd.turn, ", but current turn is ", currentTurn);
				throw new RuntimeException("Incorrect turn command while processing pending turn commands");
			} else {
				// pending turn is greater than current turn
				break;
			}
		}
	}
	
	private void handleNetworkCode(int code) {
		switch (code) {
			case 15: {
				waitingForPeer = true;
				break;
			}
			case 16: {
				waitingForPeer = false;
				break;
			}
		}
	}
	
	/**
	 * An echo of a local command is accepted only if its ack is the next in sequence. An older ack
	 * is a duplicate. A gap resends the missing acks up to this one and drops this echo, so all of
	 * them return in order. For example, with `lastReceivedAck` 4 and ack 7, acks 5 to 7 are
	 * resent.
	 */
	private void handleGameCmd(Connection receiveChannel, GameTCmd cmd) {
		if (cmd.order == localOrder) {
			if (cmd.ack <= lastReceivedAck) {
				return;
			} else if (cmd.ack == lastReceivedAck + 1) {
				// correct
				AppLog.debug("correct ack ", cmd.ack, " with turn ", cmd.turn);
				lastReceivedAck++;
			} else {
				// too far
				AppLog.debug("too far ack ", cmd.ack);
				resendAcks(receiveChannel, lastReceivedAck + 1, cmd.ack);
				return;
			}
		} else {
			// An opponent ack past a gap asks for the missing range and is parked unprocessed, to
			// be chained in once the gap fills.
			if (cmd.ack > nextExpectedAck) {
				RequestResendTCmd requestResend = new RequestResendTCmd();
				requestResend.fromAck = nextExpectedAck;
				requestResend.toAck = cmd.ack - 1;
				receiveChannel.sendTCP(requestResend);
				
				cmd.processed = false;
				opponentCmds.put(cmd.ack, cmd);
				
				return;
			} else {
				GameTCmd ackedCmd = opponentCmds.get(cmd.ack);
				// An ack that was already processed means the peer missed its echo, so the stored
				// copy is re-echoed over TCP.
				if (ackedCmd != null && ackedCmd.processed) {
					ackedCmd.useUdp = false;
					receiveChannel.sendTCP(ackedCmd);
					AppLog.debug("send missing ack ", ackedCmd.ack, " with turn ", ackedCmd.turn);
					return;
				} else if (cmd.ack != nextExpectedAck) {
					return;
				}
			}
		}
		
		if (cmd.order != localOrder) {
			// correct turn and resolve collisions with local turn
			if (cmd.turn < currentTurn) {
				// A late opponent command is moved to the current turn. The echo sent below
				// carries this turn, and the opponent queues its echoed command with that turn, so
				// both sides execute it on the same turn.
				cmd.turn = currentTurn;
				cmd.fastForwardTurn = currentTurn + 1;
			} else if (cmd.fastForwardTurn > fastForwardTargetTurn) {
				fastForwardTargetTurn = cmd.fastForwardTurn;
			}
			
			// send the command back to the opponent
			NetworkUtils.sendMessage(receiveChannel, cmd, cmd.useUdp);
			
			// Accepting ack n makes n + 1 the next expected opponent ack.
			nextExpectedAck = cmd.ack + 1;
			cmd.processed = true;
			opponentCmds.put(cmd.ack, cmd);
		} else {
			// An echo naming a turn this side already finished cannot be executed in step with the
			// peer.
			if (cmd.turn < currentTurn) {
				int traceTurn = -1;
				if (GameConfig.isRetryOnFail) {
					CommandTrace trace = traces.get(cmd.ack);
					if (trace != null) {
						traceTurn = trace.turn;
					}
				}
				AppLog.debug("respond turn is ", cmd.turn, ", but current turn is ", currentTurn,
						"; add this command at turn ", traceTurn);
				throw new RuntimeException("Incorrect turn command " + cmd.turn
						+ " respond from opponent, current turn is " + currentTurn
						+ "; add this command at turn " + traceTurn);
			}

			// one less respond to wait for
			if (--pendingRespondCount < 0) {
				throw new RuntimeException("Negative wait for responds");
			}
			lastRespondTurn = cmd.turn;
			
			// update padding turn value
			// use last response time for slowest network
			if (GameConfig.isRetryOnFail) {
				// The latest measured round trip replaces the padding. For example, 180 ms becomes
				// 2 turns.
				CommandTrace trace = traces.get(cmd.ack);
				if (trace != null) {
					trace.networkArrivalTime = System.currentTimeMillis();
					paddingTurns = computePaddingTurns(trace.networkArrivalTime - trace.sendTime);
				} else {
					AppLog.warning("can not find trace for command ", cmd);
				}
			}
			
			// set fastforward if it hasn't figure out when opponent catch up current turn
			if (cmd.fastForwardTurn > currentTurn && cmd.fastForwardTurn > fastForwardTargetTurn) {
				fastForwardTargetTurn = cmd.fastForwardTurn;
			}
		}
		
		// turn commands will always be added into received commands
		receivedCmds.add(cmd);
		
		// Accepting ack n drains any parked n + 1, n + 2 and so on through recursion.
		if (cmd.order != localOrder) {
			// process the next command if it has already been received
			GameTCmd nextCmd = opponentCmds.get(cmd.ack + 1);
			if (nextCmd != null && !nextCmd.processed) {
				handleGameCmd(receiveChannel, nextCmd);
			}
		}
	}
	
	/**
	 * The first handshake received marks the connection ready, echoes the handshake so the sender
	 * finishes its own handshake too, and flushes buffered commands in issue order. Later
	 * handshakes do nothing.
	 */
	private void handleHandShake(Connection receiveChannel, HandShakeTCmd handShake) {
		if (!handShaken) {
			handShaken = true;
			receiveChannel.sendTCP(handShake);
			
			for (int i = 0, size = pendingBeforeHandShake.size(); i < size; i++) {
				receiveChannel.sendTCP(pendingBeforeHandShake.get(i));
			}
			pendingBeforeHandShake.clear();
			
			waitingForPeer = false;
		}
	}
	
	/**
	 * Each receiver increments `passed` and sends the sync back only while it is below 2, which
	 * bounds how many times it bounces between the sides. Ack fields are from the sender's view:
	 * `myReceivedAck` counts the sender's echoed commands, and `yourReceivedAck` counts the
	 * commands the sender accepted from this side.
	 */
	private void handleSync(Connection receiveChannel, SyncTCmd sync) {
		sync.passed++;
		
		AppLog.debug("sync turn ", sync.turn,
				"; my received ack ", sync.myReceivedAck,
				"; your received ack ", sync.yourReceivedAck);
		AppLog.debug("sync passed ", sync.passed);
		
		// resend lost acks
		if (allowUdp() && (sync.yourReceivedAck > lastReceivedAck
				|| sync.yourReceivedAck < nextSendAck - 1)) {
			AppLog.debug("sync resend missing ack from ", lastReceivedAck + 1, " to ", nextSendAck - 1);
			resendAcks(receiveChannel, lastReceivedAck + 1, nextSendAck - 1);
		}
		
		// Acks up to `myReceivedAck` are opponent commands whose echoes the peer has, so their
		// copies can go. The walk downward stops at the first ack already removed.
		for (int i = sync.myReceivedAck; i >= 0; i--) {
			GameTCmd cmd = opponentCmds.remove(i);
			if (cmd == null) {
				break;
			} else {
				AppLog.debug("remove opponent ack ", cmd.ack);
				if (!receivedCmds.contains(cmd)) {
					cmd.freeToPool();
				}
			}
		}
		
		// always use greater turns
		if (sync.turn > currentTurn) {
			fastForwardTargetTurn = sync.turn;
		}
		
		// pass the SYNC command back to the sender
		if (sync.passed < 2) {
			// The same object is refilled with this side's state before it is returned.
			fillSyncCmd(sync);
			NetworkUtils.sendMessage(receiveChannel, sync, sync.useUdp);
		}
	}
	
	/**
	 * Runs one fixed world step, then passes the same step to `advanceTime`.
	 */
	private void stepLogic(float step) {
		// step the whole logic
		world.setDelta(step);
		world.process();
		
		// advance time
		advanceTime(step);
	}
	
	private final ArrayList<GameTCmd> resendBatch = new ArrayList<GameTCmd>();
	/**
	 * Gathers the requested acks still held in `sentCmds`. It sends them only if every ack in the
	 * range was found, one command alone over TCP and several as batches of at most ten. For
	 * example, 23 acks go out as 10, 10 and 3.
	 */
	private void resendAcks(Connection receiveChannel, int fromAck, int toAck) {
		resendBatch.clear();
		
		// only acks in [0, nextSendAck) can exist in sent commands
		int firstAck = Math.max(fromAck, 0);
		int lastAck = Math.min(toAck, nextSendAck - 1);
		for (int i = firstAck; i <= lastAck; i++) {
			GameTCmd turnCmd = sentCmds.get(i);
			if (turnCmd != null) {
				resendBatch.add(turnCmd);
				
				if (GameConfig.isRetryOnFail) {
					resendCount++;
					CommandTrace trace = traces.get(turnCmd.ack);
					if (trace != null) {
						trace.missedCount++;
					}
				}
			}
		}
		
		if (resendBatch.size() > 0 && resendBatch.size() == toAck - fromAck + 1) {
			int resendCount = resendBatch.size();
			if (resendBatch.size() > 1) {
				if (resendBatch.size() <= MAX_BATCH_SIZE) {
					BatchTCmds batch = new BatchTCmds();
					batch.list = resendBatch;
					receiveChannel.sendTCP(batch);
				} else {
					ArrayList<GameTCmd> batchList = new ArrayList<GameTCmd>();
					while (resendBatch.size() > 0) {
						batchList.clear();
						for (int j = 0; j < MAX_BATCH_SIZE && resendBatch.size() > 0; j++) {
							batchList.add(resendBatch.remove(0));
						}
						
						BatchTCmds batch = new BatchTCmds();
						batch.list = batchList;
						receiveChannel.sendTCP(batch);
					}
				}
			} else {
				resendBatch.get(0).useUdp = false;
				receiveChannel.sendTCP(resendBatch.get(0));
			}
			
			AppLog.debug("resend ", resendCount, " ack(s)");
		} else {
			AppLog.warning("fail to resend from ack ", fromAck, " to ", toAck);
		}
	}
	
	private void fillSyncCmd(SyncTCmd sync) {
		sync.useUdp = allowUdp();
		sync.turn = currentTurn;
		sync.myReceivedAck = lastReceivedAck;
		sync.yourReceivedAck = nextExpectedAck - 1;
	}
	
	private boolean isFastForwardNeeded() {
		return currentTurn < fastForwardTargetTurn;
	}
	
	/**
	 * UDP is used only when the config enables it and the resend count has not reached a positive
	 * limit.
	 */
	private boolean allowUdp() {
		return GameConfig.udpEnabled && (resendLimit <= 0 || resendCount < resendLimit);
	}
	
	// -- PUBLIC METHODS --------------------------------------------------------

	@Override
	public void handleCommand(GameTCmd cmd) {
		// Commands issued during fast-forward in `update` run immediately and locally, with no ack
		// and no send.
		if (fastForwarding) {
			executeCommand(cmd);
		} else {
			// wait turn delay
			cmd.ack = nextSendAck++;
			cmd.useUdp = allowUdp();
			cmd.fastForwardTurn = Math.max(currentTurn, nextTurnHint);
			// For example, with `currentTurn` 10, `nextTurnHint` 11, padding 3 and
			// `lastAssignedTurn` 12, `fastForwardTurn` is 11 and the turn is 14. If
			// `lastAssignedTurn` were 20, the turn would be 20.
			cmd.turn = Math.max(cmd.fastForwardTurn + paddingTurns, lastAssignedTurn);
			cmd.order = localOrder;
			
			lastAssignedTurn = cmd.turn;
			// Starts a new wait at this command's turn only when no echo is outstanding and the
			// old wait began before the current turn.
			if (waitStartTurn < currentTurn && pendingRespondCount == 0) {
				waitStartTurn = cmd.turn;
			}
			pendingRespondCount++;
			pendingExecutions++;
			
			AppLog.debug("add ack ", cmd.ack, " at turn ", cmd.turn);
			sentCmds.put(cmd.ack, cmd);
			
			if (GameConfig.isRetryOnFail) {
				CommandTrace trace = CommandTrace.obtain(cmd);
				trace.sendTime = System.currentTimeMillis();
				traces.put(cmd.ack, trace);
			}
			
			if (handShaken) {
				NetworkUtils.sendMessage(Game.network, cmd, cmd.useUdp);
			} else {
				pendingBeforeHandShake.add(cmd);
			}
		}
	}

	@Override
	public boolean isFinished() {
		if (pendingExecutions != 0) {
			AppLog.debug("can not auto because wait for ", pendingExecutions, " executions");
			return false;
		}
		return true;
	}
	
	@Override
	public void onInit() {
		// Stops network callbacks and reports the totals gathered from the traces.
		Game.network.removeListener(this);
		
		if (GameConfig.isRetryOnFail) {
			AppLog.info("total resend acks: ", resendCount);
			AppLog.info("trace different turns: ", totalTurnDifference);
			AppLog.info("trace network averange delay: ", (totalNetworkDelay * 1f) / tracedCount);
			AppLog.debug("traces: ", traces.size());
			
			AnalyticsLogger.logNetworkStats(resendCount, totalTurnDifference, (totalNetworkDelay * 1f) / tracedCount);
		}
		
		AppLog.debug("remain sent cmds: ", sentCmds.size());
		AppLog.debug("remain opponent cmds: ", opponentCmds.size());
	}
	
	/**
	 * Set by network codes 15 and 16 and cleared by the handshake; `peerWaitTimer` counts the real
	 * seconds spent waiting.
	 */
	private boolean waitingForPeer;
	private float peerWaitTimer;
	
	@Override
	public float update(float tpf) {
		if (waitingForPeer) {
			// After 10 s of waiting once handshaken, or 20 s before, a `FastNCmd(17)` is sent once
			// and the wait flag is cleared.
			float limit = (handShaken ? 10f : 20f);
			if ((peerWaitTimer += Gdx.graphics.getDeltaTime()) > limit) {
				// alert about closing if waiting for enough time
				waitingForPeer = false;
				peerWaitTimer = 0;
				
				Game.network.sendTCP(new FastNCmd(17));
			}
		}
		
		// send HandShake to peers
		if (!handShaken) {
			// The handshake is sent at once, since the timer starts at 0, and then once per second
			// of `tpf` until the reply arrives.
			if (side.index.reveal() == 0) { // only to master
				handShakeTimer -= tpf;
				if (handShakeTimer <= 0) {
					handShakeTimer += 1;
					// now send
					HandShakeTCmd handShake = new HandShakeTCmd();
					Game.network.sendTCP(handShake);
				}
			}
			
			return 0;
		}
		
		// step logic if needed
		float totalRealTimeStepped = 0;
		if (lastProcessedTurn < currentTurn) {
			if (!isFastForwardNeeded()) {
				// Real frame time accumulates, and each full 1/60 s runs one step, up to six per
				// turn. For example, a frame of 0.04 s plus 0.005 s carried over runs two steps
				// and leaves about 0.0117 s.
				accumulatedTime += Gdx.graphics.getDeltaTime();
				
				while (cycleCount < LOGIC_STEPS_PER_TURN && accumulatedTime >= STEP_SECONDS) {
					accumulatedTime -= STEP_SECONDS;
					totalRealTimeStepped += STEP_SECONDS;
					
					stepLogic(STEP_SECONDS);
					cycleCount++;
				}
			} else {
				// fast forward logics
				while (cycleCount < LOGIC_STEPS_PER_TURN) {
					stepLogic(STEP_SECONDS);
					totalRealTimeStepped += STEP_SECONDS;
					cycleCount++;
				}
			}
			
			// Any time left over at the end of a turn is dropped rather than carried into the next
			// turn.
			if (cycleCount == LOGIC_STEPS_PER_TURN) {
				cycleCount = 0;
				accumulatedTime = 0;
				lastProcessedTurn = currentTurn;
			} else if (cycleCount > LOGIC_STEPS_PER_TURN) {
				throw new RuntimeException("Incorrect turn cycles has been processed");
			}
		}
		
		// update game turn
		if (lastProcessedTurn == currentTurn && canAdvanceTurn()) {
			// execute commands
			executePendingCommands();
			currentTurn++;
			
			if (isFastForwardNeeded()) {
				AppLog.debug("fast forward");
				// fast forward logics
				int catchupCheckCount = 0;
				// Each pass runs a whole turn of steps, executes its commands and increments the
				// turn. It stops at the target or when an outstanding echo blocks it.
				while (currentTurn < fastForwardTargetTurn && canAdvanceTurn()) {
					fastForwarding = true;
					for (int i = 0; i < LOGIC_STEPS_PER_TURN; i++) {
						stepLogic(STEP_SECONDS);
					}
					
					lastProcessedTurn = currentTurn;
					totalRealTimeStepped += STEP_SECONDS * LOGIC_STEPS_PER_TURN;
					
					// execute commands
					executePendingCommands();
					currentTurn++;
					fastForwarding = false;
					
					// limit the number of turns fast forwarded in one update
					catchupCheckCount++;
					if (catchupCheckCount >= MAX_CATCHUP_TURNS) {
						break;
					}
				}
			}
		} else if (lastProcessedTurn == currentTurn) {
			// update next turn hint
			nextTurnHint = currentTurn + 1;
		}
		
		// send sync command periodically
		if (side.index.reveal() == 0) { // only send from master
			syncTimer -= tpf;
			if (syncTimer <= 0) {
				syncTimer = SYNC_INTERVAL;
				SyncTCmd sync = SyncTCmd.create();
				fillSyncCmd(sync);
				NetworkUtils.sendMessage(Game.network, sync, sync.useUdp);
			}
		}
		
		return totalRealTimeStepped;
	}

	@Override
	public void received(Connection connection, Object object) {
		if (object instanceof TCmd) {
			if (handShaken) {
				if (object instanceof GameTCmd) {
					handleGameCmd(connection, (GameTCmd) object);
				} else if (object instanceof SyncTCmd) {
					handleSync(connection, (SyncTCmd) object);
				} else if (object instanceof BatchTCmds) {
					BatchTCmds batchCmds = (BatchTCmds) object;
					for (int i = 0, size = batchCmds.list.size(); i < size; i++) {
						received(connection, batchCmds.list.get(i));
					}
				} else if (object instanceof RequestResendTCmd) {
					RequestResendTCmd requestResend = (RequestResendTCmd) object;
					resendAcks(connection, requestResend.fromAck, requestResend.toAck);
				}
			} else {
				if (object instanceof HandShakeTCmd) {
					handleHandShake(connection, (HandShakeTCmd) object);
					AppLog.debug("receive handshake");
				}
			}
		} else if (object instanceof FastNCmd) {
			FastNCmd fastNCmd = (FastNCmd) object;
			handleNetworkCode(fastNCmd.code);
		}
	}

	@Override
	public void connected(Connection connection) {
		
	}

	@Override
	public void disconnected(Connection connection) {
		
	}

	@Override
	public void idle(Connection connection) {
		
	}

	/**
	 * Pooled timing record for one local command, stored in `traces` by ack. It is created in
	 * `handleCommand`, gets its arrival time when the echo is accepted and its done time on
	 * execution, and is freed then. `obtain` resets every field because `reset` leaves them as
	 * they are.
	 */
	public static class CommandTrace extends PoolObject {
		private final static ObjectPool<CommandTrace> POOL = PoolManager.register(
				new ObjectPool<CommandTrace>(2, CommandTrace.class));
		
		@Deprecated
		public CommandTrace() {
		}
		
		public static CommandTrace obtain(GameTCmd cmd) {
			CommandTrace trace = POOL.obtain();
			trace.commandName = cmd.getClass().getSimpleName().intern();
			trace.turn = cmd.turn;
			trace.sendTime = 0;
			trace.missedCount = 0;
			trace.networkArrivalTime = 0;
			trace.logicDoneTime = 0;
			return trace;
		}
		
		@Override
		protected void reset() {
		}

		public String commandName;
		public int turn;
		public long sendTime;

		public int missedCount;
		/**
		 * Time the echo was accepted; minus `sendTime` it gives the round trip that sets the
		 * padding.
		 */
		public long networkArrivalTime;
		public long logicDoneTime;
	}

}
