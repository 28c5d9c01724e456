/*
 * Runs a BreakerGameServer whose host player "Steve" sits on connection -1, then sends join
 * requests on connections 1 to 5. The tests check who is listed and who is refused, which
 * positions are handed out at the start, and how readiness and disconnects move the server's
 * state. Three lists filled by the listeners record what reaches the host, who joined and who
 * left.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zr.minecraft.breaker.messages.GameReq;
import com.zr.minecraft.breaker.messages.GameStart;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PlayerInfo;
import com.zr.minecraft.breaker.messages.PlayerRdy;
import com.zr.minecraft.breaker.server.BreakerGameServer;
import com.zr.minecraft.breaker.server.ClientPlayer;
import com.zr.minecraft.breaker.server.IGameListener;
import com.zr.minecraft.breaker.server.LocalClientConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server's rules for players, names, readiness and disconnects, with the host's local player and joined players by connection id. */
@RunWith(RobolectricTestRunner.class)
public class BreakerGameServerTest
{
	private BreakerGameServer _server;
	/**
	 * Messages the server sends to the host's connection, in arrival order. The tests read index 0
	 * as the NewGameConfig and index 1 as the GameStart.
	 */
	private final List<Object> _toHost = new CopyOnWriteArrayList<>();
	private final List<ClientPlayer> _listed = new ArrayList<>();
	/**
	 * Copy-on-write because the second test reports a disconnect from a thread of its own while
	 * the test thread reads this list.
	 */
	private final List<ClientPlayer> _left = new CopyOnWriteArrayList<>();

	@Before
	public void open() throws Exception
	{
		_server = new BreakerGameServer(new LevelRepository(RuntimeEnvironment.getApplication()), 0, 1);
		// The host's own connection id is -1, and the second test sends the host's PlayerRdy on
		// that id.
		LocalClientConnection host = new LocalClientConnection(-1);
		host.setListener(new IGameListener() {
			public void received(int connectionId, Object object) { _toHost.add(object); }
			public void disconnected(int connectionId) {}
			public void connected(int connectionId) {}
		});
		// Connected before the join requests, so "Steve" is already taken when connection 4 asks
		// for it.
		_server.connectLocalClient(host, "Steve");
		_server.setServerEventReceiver(new BreakerGameServer.IGameServerEventReceiver() {
			public void onClientConnected(ClientPlayer pl) { _listed.add(pl); }
			public void onClientDisconnected(ClientPlayer pl) { _left.add(pl); }
		});
		_server.startServer();
		_server.setStartLevel(0);
		// Connections 1 to 5 ask in this order. Alex, Zoe and Bob are accepted, while Steve and
		// the second Alex are refused, which leaves _listed as [Alex, Zoe, Bob].
		String[] names = { "Alex", "Zoe", "Bob", "Steve", "Alex" };
		for (int i = 0; i < names.length; i++) {
			GameReq req = new GameReq();
			req.playerName = names[i];
			_server.received(i + 1, req);
		}
		// lets the refused connections' closing threads end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private int state()
	{
		return (Integer)GameHost.field(_server, "_currentState");
	}

	@Test
	public void takenNamesAreRefusedAndTickedPlayersTakeTheEdgesInJoinOrder()
	{
		assertEquals(3, _listed.size());
		// Connection 5 was refused, so its disconnect announces no one.
		_server.disconnected(5);
		assertTrue(_left.isEmpty());
		_server.disconnected(3);
		// Bob, on connection 3, is the player announced as left.
		assertEquals(List.of(_listed.get(2)), _left);
		// Unticking Zoe keeps her out of the game although she stays connected.
		_listed.get(1).setIsSelected(false);
		_server.startGame();

		PlayerInfo[] players = ((NewGameConfig)_toHost.get(0)).players;
		assertEquals(2, players.length);
		assertEquals("Steve", players[0].playerName);
		assertEquals(0, players[0].playerPosition);
		assertEquals("Alex", players[1].playerName);
		// Join order sets the position: the host takes 0 and the next player 2, skipping 1. The
		// second test shows the full order 0, 2, 1, 3.
		assertEquals(2, players[1].playerPosition);
		// the unticked player's link, closed by the server, ends after the start
		_server.disconnected(2);
		// That link ending leaves the server waiting for PlayerRdy rather than stopped.
		assertEquals(BreakerGameServer.STATE_WAITING_FOR_CLIENT_RDY, state());
	}

	@Test
	public void theGameStartsWhenAllAreReadyAndALeavingPlayerStopsIt() throws Exception
	{
		GameReq fifth = new GameReq();
		fifth.playerName = "Ann";
		// Ann is a fifth player on top of the host and connections 1 to 3. The configuration still
		// holds four, and readiness from those four alone starts the game.
		_server.received(6, fifth);
		_server.startGame();
		PlayerInfo[] players = ((NewGameConfig)_toHost.get(0)).players;
		assertEquals(4, players.length);
		int[] positions = { 0, 2, 1, 3 };
		for (int i = 0; i < 4; i++)
			assertEquals(positions[i], players[i].playerPosition);
		_server.received(-1, new PlayerRdy());
		_server.received(1, new PlayerRdy());
		_server.received(2, new PlayerRdy());
		// Three of the four are ready, so no GameStart has been sent yet.
		assertFalse(_toHost.get(_toHost.size() - 1) instanceof GameStart);
		_server.received(3, new PlayerRdy());
		assertTrue(_toHost.get(1) instanceof GameStart);

		// The disconnect runs on its own thread while this one moves the main looper on in 50 ms
		// steps, so any wait the stop makes on the paused clock or the main looper can end.
		Thread leaving = new Thread(() -> _server.disconnected(3));
		leaving.start();
		while (leaving.isAlive())
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(BreakerGameServer.STATE_STOPPED, state());
		// Once the game has started, the leave is reported exactly once, with a null player.
		assertEquals(java.util.Collections.singletonList(null), _left);
	}
}
