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
import android.view.View;
import android.widget.TextView;

import com.zr.minecraft.breaker.messages.GameReq;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PlayerInfo;
import com.zr.minecraft.breaker.server.BluetoothClientConnection;
import com.zr.minecraft.breaker.server.IGameListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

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
	private final BluetoothDevice _hostDevice = BluetoothRadio.device("00:11:22:33:44:55", "Steve's phone");
	private final BluetoothDevice _clientDevice = BluetoothRadio.device("00:11:22:33:44:66", "Alex's phone");

	@After
	public void close()
	{
		_players.close();
	}

	private static String row(GameHost game, int position)
	{
		return ((TextView)TwoPlayers.item(game, "serverList", R.id.lvServers, position).findViewById(R.id.tvServer)).getText().toString();
	}

	/** Both players' games as far as the host's list showing the joined player over the radio. */
	private void hostAndJoin()
	{
		_players.connectionType = 0;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(_hostDevice));
		_players.host(1, "Steve");
		_players.join("Alex");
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
		assertEquals(240, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		Object server = GameHost.field(_players.server(), "_netServer");
		assertEquals(Globals.GAME_BLUETOOTH_ID, GameHost.field(server, "_serviceName"));
		assertEquals("Alex", ((TextView)TwoPlayers.item(host, "dlg", R.id.lvClients, 0).findViewById(R.id.tvName)).getText());

		_players.play();
		PlayerInfo me = (PlayerInfo)GameHost.field(client.activity, "_myPlayerInfo");
		assertEquals(2, ((Bat)client.playfield().getObjectById(me.playerObjectId)).getOrientation());
		float ballX = x(host, 0);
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
		assertEquals("1. Steve's phone", row(client, 0));

		for (BluetoothDevice found : new BluetoothDevice[] { BluetoothRadio.device("00:11:22:33:44:77", "Tab"), _hostDevice })
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TwoPlayers.list(client, "serverList", R.id.lvServers).getCount());
		assertEquals("2. Tab", row(client, 1));

		adapter.cancelDiscovery();
		TwoPlayers.click(client, "serverList", R.id.btnRefresh);
		assertTrue(adapter.isDiscovering());
		TwoPlayers.click(client, "serverList", R.id.btnCancel);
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

	/** Each message is framed as a two-byte length, then Kryo's class and object, and read whole on the other side. */
	@Test
	public void aMessageWrittenOnOneSideIsReadWholeOnTheOther() throws Exception
	{
		BluetoothSocket hostSide = ((ShadowBluetoothServerSocket)Shadow.extract(BluetoothAdapter.getDefaultAdapter()
				.listenUsingRfcommWithServiceRecord("test", UUID.randomUUID()))).deviceConnected(_clientDevice);
		BluetoothSocket clientSide = _hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		clientSide.connect();
		hostSide.connect();
		BluetoothRadio.link(clientSide, hostSide);
		BlockingQueue<Object> hostReceived = new LinkedBlockingQueue<>(), clientReceived = new LinkedBlockingQueue<>();
		BluetoothClientConnection host = connection(hostSide, 3, hostReceived), client = connection(clientSide, 0, clientReceived);

		GameReq req = new GameReq();
		req.playerName = "Alex";
		client.send(req);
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
		assertEquals("disconnected 3", hostReceived.poll(5, TimeUnit.SECONDS));
	}

	private static BluetoothClientConnection connection(BluetoothSocket socket, int id, BlockingQueue<Object> received)
	{
		BluetoothClientConnection connection = new BluetoothClientConnection(socket, id);
		connection.setListener(new IGameListener() {
			@Override
			public void received(int connectionSource, Object obj)
			{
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
		});
		connection.start();
		return connection;
	}
}
