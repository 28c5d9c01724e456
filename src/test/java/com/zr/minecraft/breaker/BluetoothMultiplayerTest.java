/*
 * Plays a host and a joining player in one Robolectric run, with their two games joined by
 * BluetoothRadio over Robolectric's Bluetooth shadows. The tests follow a join from the bonded and
 * found devices in the server list to the host's list of clients. They also cover a ball shared by
 * both screens, a lost link on either side, a refused player, and the framing of messages between
 * a pair of BluetoothClientConnection objects. Most checks read private fields through
 * GameHost.field and wait for a condition with TwoPlayers.until.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zr.minecraft.breaker.TwoPlayers.string;
import static com.zr.minecraft.breaker.TwoPlayers.x;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.GameReq;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PlayerInfo;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.server.BluetoothClientConnection;
import com.zr.minecraft.breaker.server.IClientConnection;
import com.zr.minecraft.breaker.server.IGameListener;
import com.zr.minecraft.breaker.server.INetworkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Hosting, finding and joining a game over Bluetooth as two players would, each on a game screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMultiplayerTest
{
	private final TwoPlayers _players = new TwoPlayers();
	/**
	 * The host's phone is the device the joining player picks; the client's phone is what the
	 * host's listening socket reports as connected.
	 */
	private final BluetoothDevice _hostDevice = BluetoothRadio.device("00:11:22:33:44:55", "Steve's phone");
	private final BluetoothDevice _clientDevice = BluetoothRadio.device("00:11:22:33:44:66", "Alex's phone");

	@After
	public void close()
	{
		_players.close();
	}

	/**
	 * The text of the server list row at that position.
	 */
	private static String row(GameHost game, int position)
	{
		return ((TextView)TwoPlayers.item(game, "serverList", R.id.lvServers, position).findViewById(R.id.tvServer)).getText().toString();
	}

	/** Both players' games as far as the host's list showing the joined player over the radio. */
	private void hostAndJoin()
	{
		_players.connectionType = 0;
		// Bonding only the host's phone puts it on the joining player's list before any search.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(_hostDevice));
		_players.host(1, "Steve");
		_players.join("Alex");
		// link waits for the joining socket and puts it through only when both sides use the same
		// service UUID.
		BluetoothRadio.link(_players, _clientDevice);
		_players.until(() -> TwoPlayers.list(_players.host, "dlg", R.id.lvClients).getCount() == 1, 3000);
	}

	@Test
	public void hostIsDiscoverableAndBothPlayTheSameBall()
	{
		hostAndJoin();
		GameHost host = _players.host, client = _players.client;
		Intent discoverable = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// The host asks to stay discoverable for 240 seconds.
		assertEquals(240, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		Object server = GameHost.field(_players.server(), "_netServer");
		assertEquals(Globals.GAME_BLUETOOTH_ID, GameHost.field(server, "_serviceName"));
		assertEquals("Alex", ((TextView)TwoPlayers.item(host, "dlg", R.id.lvClients, 0).findViewById(R.id.tvName)).getText());

		_players.play();
		PlayerInfo me = (PlayerInfo)GameHost.field(client.activity, "_myPlayerInfo");
		// The joined player is given the bat with orientation 2.
		assertEquals(2, ((Bat)client.playfield().getObjectById(me.playerObjectId)).getOrientation());
		float ballX = x(host, 0);
		// Passes once the host's ball 0 has left its start and both screens show it at the same x.
		_players.until(() -> x(host, 0) != ballX && x(host, 0) == x(client, 0), 300);
		_players.loseBall(0);
		_players.until(() -> host.state() == GameHost.STATE_WAIT_FOR_START_CLICK && _players.clientReady(), 400);
	}

	@Test
	public void theServerListShowsBondedThenFoundDevicesAndRefreshSearchesAgain()
	{
		_players.connectionType = 0;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(Set.of(_hostDevice));
		GameHost client = _players.start(2, "Alex");
		_players.until(() -> TwoPlayers.view(client, "serverList") != null, 200);
		assertEquals(View.INVISIBLE, TwoPlayers.view(client, "serverList").findViewById(R.id.btnManual).getVisibility());
		assertTrue(adapter.isDiscovering());
		// Bonded devices come first in the list, numbered from 1.
		assertEquals("1. Steve's phone", row(client, 0));

		// The host's phone is found again, and the count of 2 below shows that a device already
		// listed is not added twice.
		for (BluetoothDevice found : new BluetoothDevice[] { BluetoothRadio.device("00:11:22:33:44:77", "Tab"), _hostDevice })
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// Runs the main looper so the broadcasts reach the list before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TwoPlayers.list(client, "serverList", R.id.lvServers).getCount());
		assertEquals("2. Tab", row(client, 1));

		// Discovery is stopped first, so the check that follows shows it is Refresh that starts a
		// new search.
		adapter.cancelDiscovery();
		TwoPlayers.click(client, "serverList", R.id.btnRefresh);
		assertTrue(adapter.isDiscovering());
		TwoPlayers.click(client, "serverList", R.id.btnCancel);
		// Cancel on the server list finishes the whole game screen.
		assertTrue(client.activity.isFinishing());
	}

	@Test
	public void aLostLinkShowsOnTheOtherSide()
	{
		hostAndJoin();
		_players.play();
		_players.leave(_players.client);
		_players.until(() -> TwoPlayers.view(_players.host, "messageDlgDisconnect") != null, 1000);
		assertEquals(string(R.string.player_disconnected), TwoPlayers.text(_players.host, "messageDlgDisconnect", R.id.tvTitle));
	}

	@Test
	public void theHostLeavingShowsTheClientConnectionLost()
	{
		hostAndJoin();
		GameHost client = _players.client;
		_players.leave(_players.host);
		_players.until(() -> TwoPlayers.view(client, "messageDlgDisconnect") != null, 1000);
		assertEquals(string(R.string.connection_lost), TwoPlayers.text(client, "messageDlgDisconnect", R.id.tvMessage));
	}

	/** A refused player who leaves before the host closes the link leaves the host free for the next to join. */
	@Test
	public void aRefusedPlayerLeavingAtOnceLetsTheNextJoin()
	{
		_players.connectionType = 0;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(_hostDevice));
		_players.host(1, "Steve");
		// Joining under the host's own name gets the request refused.
		GameHost refused = _players.join("Steve");
		BluetoothRadio.link(_players, _clientDevice);
		_players.until(() -> "Game request rejected.".equals(TwoPlayers.text(refused, "messageDlg", R.id.tvTitle)), 300);
		// Leaves while the host still holds the link, so the host has to drop the connection by
		// itself.
		_players.leave(refused);
		// The server's connections, keyed by id, must empty before the next player can join.
		SparseArray<?> joined = (SparseArray<?>)GameHost.field(GameHost.field(_players.server(), "_netServer"), "_clientConnections");
		_players.until(() -> joined.size() == 0, 300);
		// the next player's phone: the shadows keep one socket for every device
		ShadowBluetoothDevice.reset();
		_players.join("Alex");
		BluetoothRadio.link(_players, BluetoothRadio.device("00:11:22:33:44:77", "Alex's tab"));
		_players.until(() -> TwoPlayers.list(_players.host, "dlg", R.id.lvClients).getCount() == 1, 3000);
	}

	/** A tick's event set longer than 512 bytes reaches the joined player whole. */
	@Test
	public void aLongTickReachesTheJoinedPlayerWhole() throws Exception
	{
		hostAndJoin();
		// The client's listener is replaced only once the join has reached the wait for a config.
		_players.until(() -> _players.client.state() == TwoPlayers.STATE_WAITING_FOR_CONFIG, 100);
		BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		((IClientConnection)GameHost.field(_players.client.activity, "_serverConnection")).setListener(listener(0, received));
		GameEventSet tick = new GameEventSet();
		tick.events = new GameEvent[60];
		for (int i = 0; i < tick.events.length; i++)
			tick.events[i] = new PositionChangeEvent(i, i, -i);
		((INetworkServer)GameHost.field(_players.server(), "_netServer")).sendToAll(tick);
		GameEvent[] events = ((GameEventSet)received.poll(5, TimeUnit.SECONDS)).events;
		assertEquals(60, events.length);
		// Checking the last event shows the tail of the set arrived, not just its start: event 59
		// was built with -59 as the value read back as posY.
		assertEquals(-59, ((PositionChangeEvent)events[59]).posY, 0);
	}

	/**
	 * Each message is framed as a two-byte length, then Kryo's class and object, and read whole on the other side,
	 * also when the length's two bytes come in two reads.
	 */
	@Test
	public void aMessageWrittenOnOneSideIsReadWholeOnTheOther() throws Exception
	{
		// The host side is the socket the listening shadow reports for the client's phone; the
		// client side connects to the host's phone.
		BluetoothSocket hostSide = ((ShadowBluetoothServerSocket)Shadow.extract(BluetoothAdapter.getDefaultAdapter()
				.listenUsingRfcommWithServiceRecord("test", UUID.randomUUID()))).deviceConnected(_clientDevice);
		BluetoothSocket clientSide = _hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		clientSide.connect();
		hostSide.connect();
		BlockingQueue<Object> hostReceived = new LinkedBlockingQueue<>(), clientReceived = new LinkedBlockingQueue<>();
		// Ids 3 and 0, because each listener records objects only from its own id.
		BluetoothClientConnection host = connection(hostSide, 3, hostReceived), client = connection(clientSide, 0, clientReceived);

		GameReq req = new GameReq();
		req.playerName = "Alex";
		client.send(req);
		// Takes the frame the client wrote straight from its output sink, before any link carries
		// it.
		InputStream sent = ((ShadowBluetoothSocket)Shadow.extract(clientSide)).getOutputStreamSink();
		byte[] frame = new byte[sent.available()];
		sent.read(frame);
		OutputStream toHost = ((ShadowBluetoothSocket)Shadow.extract(hostSide)).getInputStreamFeeder();
		// Feeds one byte, waits until the host's reader has taken it, then sends the rest, so the
		// length arrives in two reads.
		toHost.write(frame, 0, 1);
		while (hostSide.getInputStream().available() > 0)
			Thread.yield();
		toHost.write(frame, 1, frame.length - 1);
		// The sockets are linked only now, for the config and the close that follow.
		BluetoothRadio.link(clientSide, hostSide);
		NewGameConfig config = new NewGameConfig();
		config.levelNumber = 12;
		config.players = new PlayerInfo[] { new PlayerInfo(), new PlayerInfo() };
		config.players[1].playerName = "Alex";
		host.send(config);
		assertEquals("Alex", ((GameReq)hostReceived.poll(5, TimeUnit.SECONDS)).playerName);
		NewGameConfig received = (NewGameConfig)clientReceived.poll(5, TimeUnit.SECONDS);
		assertEquals(12, received.levelNumber);
		assertEquals("Alex", received.players[1].playerName);

		client.close();
		// The host's reader reports the client's close as a disconnect of its id 3.
		assertEquals("disconnected 3", hostReceived.poll(5, TimeUnit.SECONDS));
		// the server may still send a tick to a connection its reader has closed, until it drops it
		host.send(frame, 0, frame.length);
	}

	private static BluetoothClientConnection connection(BluetoothSocket socket, int id, BlockingQueue<Object> received)
	{
		// Started only after the listener is set, so no message arrives before there is one to
		// take it.
		BluetoothClientConnection connection = new BluetoothClientConnection(socket, id);
		connection.setListener(listener(id, received));
		connection.start();
		return connection;
	}

	private static IGameListener listener(int id, BlockingQueue<Object> received)
	{
		return new IGameListener() {
			@Override
			public void received(int connectionSource, Object obj)
			{
				// An object from another source is recorded as "from" and its id, so a wrong
				// source fails the cast where the test reads it.
				received.add(connectionSource == id ? obj : "from " + connectionSource);
			}

			@Override
			public void disconnected(int connectionSource)
			{
				received.add("disconnected " + connectionSource);
			}

			@Override
			public void connected(int connectionSource)
			{
			}
		};
	}
}
