/*
 * Two-player games over Wi-Fi on loopback, each test building host and client activities through
 * TwoPlayers and stepping both with its frame loop. Tests check the host's player list, that both
 * screens agree on server positions, the client's ready reports, failures (taken port, wrong
 * address, taken name), leaving players, and that list updates from network threads reach the UI
 * only when the main looper runs. @After closes every game and fails on any exception a thread
 * left uncaught.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zr.minecraft.breaker.TwoPlayers.string;
import static com.zr.minecraft.breaker.TwoPlayers.x;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Server;
import com.zr.minecraft.breaker.messages.PlayerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/** Hosting and joining a game over Wi-Fi as two players would, each on a game screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class WifiMultiplayerTest
{
	/**
	 * A fresh TwoPlayers per test installs its uncaught-exception handler; close restores the old
	 * one and waits until the ports are free for the next test.
	 */
	private final TwoPlayers _players = new TwoPlayers();

	@After
	public void close()
	{
		_players.close();
	}

	@Test
	public void hostAndJoinPlayTheSameBallAndTheClientSteersItsBat() throws Exception
	{
		// The shadowed Wi-Fi connection reports the loopback address, which the host dialog's
		// title then shows.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager)RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		_players.hostAndJoin(1);
		GameHost host = _players.host, client = _players.client;
		assertEquals(string(R.string.select_players) + "\r\n IP: 127.0.0.1", TwoPlayers.text(host, "dlg", R.id.tvTitle));
		assertEquals("Alex", ((TextView)TwoPlayers.item(host, "dlg", R.id.lvClients, 0).findViewById(R.id.tvName)).getText());
		// A joined player starts ticked in the host's list, so Start takes it along.
		assertTrue(((CheckBox)TwoPlayers.item(host, "dlg", R.id.lvClients, 0).findViewById(R.id.chkSelected)).isChecked());

		_players.play();
		PlayerInfo me = (PlayerInfo)GameHost.field(client.activity, "_myPlayerInfo");
		// The joined player gets position 2 and the host 0, and its bat has orientation 2 on both
		// screens.
		assertEquals(2, me.playerPosition);
		assertEquals(0, ((PlayerInfo)GameHost.field(host.activity, "_myPlayerInfo")).playerPosition);
		assertEquals(2, ((Bat)host.playfield().getObjectById(me.playerObjectId)).getOrientation());
		assertEquals(2, ((Bat)client.playfield().getObjectById(me.playerObjectId)).getOrientation());
		assertTrue(((List<?>)GameHost.field(host.activity, "_blitables")).stream()
				.anyMatch(b -> "playerLabelTop".equals(GameHost.field(b, "_textureName"))));
		// Object 0 is the ball: waits until it has moved on the host and the client received the
		// same server x.
		float ballX = x(host, 0);
		_players.until(() -> x(host, 0) != ballX && x(host, 0) == x(client, 0), 300);

		float batX = x(host, me.playerObjectId);
		long now = SystemClock.uptimeMillis();
		// A touch down then a move 100 px left drags the client's bat; four frames between let the
		// down be handled first.
		client.activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
		client.frames(4);
		client.activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 240, 0));
		// The bat's new x must reach the host through the server and come back equal to the
		// client's own copy.
		_players.until(() -> x(host, me.playerObjectId) != batX && x(client, me.playerObjectId) == x(host, me.playerObjectId), 300);
	}

	@Test
	public void theClientReportsReadyByItselfAfterALostBallAndAfterALevel()
	{
		_players.hostAndJoin(1);
		_players.play();
		GameHost host = _players.host, client = _players.client;
		// Edge 0 loses the ball on the next server tick; the client must then report ready without
		// any tap of its own.
		_players.loseBall(0);
		_players.until(() -> host.state() == GameHost.STATE_WAIT_FOR_START_CLICK && _players.clientReady(), 400);
		// The client's count reads 4 after the one lost ball.
		assertEquals(4, GameHost.field(client.activity, "_ballsCounter"));
		host.tap(400, 240);
		_players.until(() -> host.state() == GameHost.STATE_RUNNING && client.state() == GameHost.STATE_RUNNING, 300);

		// With one brick counted, the next hit ends the level; the server's level must then read 1
		// and the client be ready again.
		_players.oneBrickLeft();
		_players.until(() -> host.state() == GameHost.STATE_WAIT_FOR_START_CLICK && client.state() == TwoPlayers.STATE_WAITING_FOR_START
				&& _players.clientReady(), 3000);
		assertEquals(1, GameHost.field(_players.server(), "_currentLevel"));
	}

	@Test
	public void aTakenPortEndsTheHostWithTheErrorShown() throws Exception
	{
		// Holding the server's TCP port makes server creation fail; the socket is closed before
		// the check so it cannot leak.
		try (ServerSocket taken = new ServerSocket(43210)) {
			GameHost host = _players.start(1, "Steve");
			_players.until(() -> host.activity.isFinishing(), 500);
		}
		// The toast is posted to the main looper, so it only appears after idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Failed to create game server", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHostsListTakesAJoiningPlayerOnTheUiThread()
	{
		// The list is taken before the join, so its adapter shows whether an update was posted to
		// the UI thread.
		GameHost host = _players.host(1, "Steve");
		ListView clients = TwoPlayers.list(host, "dlg", R.id.lvClients);
		_players.join("Alex");
		ReentrantLock serverLock = (ReentrantLock)GameHost.field(_players.server(), "_gameServerLocker");
		// the server has accepted the player and returned from the dialog's callback on its own thread
		TwoPlayers.waitFor(() -> ((List<?>)GameHost.field(_players.server(), "_connectedPlayers")).size() == 2 && !serverLock.isLocked());
		// waitFor does not run the main looper: the count stays 0 until idle runs the posted
		// update.
		assertEquals(0, clients.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clients.getAdapter().getCount());
	}

	@Test
	public void theServerListSearchesAfterARecreateAndARefreshFillsItOnTheUiThread()
	{
		// Recreating the client restarts its server search; the refresh button is enabled again
		// only when the new search ends.
		GameHost client = _players.start(2, "Alex");
		_players.until(() -> TwoPlayers.view(client, "serverList") != null, 200);
		GameHost again = _players.recreate(client);
		_players.until(() -> TwoPlayers.view(again, "serverList") != null
				&& TwoPlayers.view(again, "serverList").findViewById(R.id.btnRefresh).isEnabled(), 5000);
		// The host starts after that search, so the list stays empty until a refresh.
		_players.host(1, "Steve");
		ListView servers = TwoPlayers.list(again, "serverList", R.id.lvServers);
		assertEquals(0, servers.getAdapter().getCount());
		TwoPlayers.click(again, "serverList", R.id.btnRefresh);
		// the search ends on its own thread and hands its result to the UI thread
		TwoPlayers.waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle() || servers.getAdapter().getCount() > 0);
		assertEquals(0, servers.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(servers.getAdapter().getCount() > 0);
	}

	@Test
	public void cancelClosesTheHost()
	{
		GameHost host = _players.host(1, "Steve");
		TwoPlayers.click(host, "dlg", R.id.btnCancel);
		assertTrue(host.activity.isFinishing());
	}

	/**
	 * Native graphics on an 800×480 landscape screen measure real text, so a wrapped message could
	 * push the button out.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void manualConnectsToTheTypedAddressAndCancelGoesBackToTheList()
	{
		_players.host(1, "Steve");
		GameHost client = _players.start(2, "Alex");
		_players.until(() -> TwoPlayers.view(client, "msgDlg") != null, 200);
		assertEquals(string(R.string.wifi_client_message), TwoPlayers.text(client, "msgDlg", R.id.tvMessage));
		// drawn text wraps: the button still gets its height
		assertTrue(TwoPlayers.view(client, "msgDlg").findViewById(R.id.btnOk).getHeight() > 0);
		TwoPlayers.click(client, "msgDlg", R.id.btnOk);

		TwoPlayers.click(client, "serverList", R.id.btnManual);
		assertEquals(string(R.string.enter_server_ip), TwoPlayers.text(client, "enterIpDlg", R.id.tvTitle));
		// Cancelling the address entry returns to the server list without reopening the first
		// message.
		TwoPlayers.click(client, "enterIpDlg", R.id.btnCancel);
		assertTrue(TwoPlayers.view(client, "serverList") != null);
		assertNull(TwoPlayers.view(client, "msgDlg"));

		TwoPlayers.click(client, "serverList", R.id.btnManual);
		((EditText)TwoPlayers.view(client, "enterIpDlg").findViewById(R.id.edNick)).setText("127.0.0.1");
		TwoPlayers.click(client, "enterIpDlg", R.id.btnOk);
		_players.until(() -> string(R.string.waiting_for_server_start).equals(TwoPlayers.text(client, "messageDlg", R.id.tvMessage)), 3000);
		assertEquals(string(R.string.successfully_connected), TwoPlayers.text(client, "messageDlg", R.id.tvTitle));
		// The typed address connects like a found server: the host's list shows one player.
		assertEquals(1, TwoPlayers.list(_players.host, "dlg", R.id.lvClients).getCount());
	}

	@Test
	public void aTakenNameIsRejected()
	{
		// The second join reuses a taken name, so the host rejects it.
		_players.hostAndJoin(1);
		GameHost client = _players.join("Alex");
		_players.until(() -> "Game request rejected.".equals(TwoPlayers.text(client, "messageDlg", R.id.tvTitle)), 3000);
		Server kryo = (Server)GameHost.field(GameHost.field(_players.server(), "_netServer"), "_kryoServer");
		// The server drops the rejected connection, and after more host frames its list still
		// shows one player.
		_players.until(() -> kryo.getConnections().length == 1, 500);
		_players.host.frames(5);
		assertEquals(1, TwoPlayers.list(_players.host, "dlg", R.id.lvClients).getCount());
		assertEquals("Game request rejected.", TwoPlayers.text(client, "messageDlg", R.id.tvTitle));
	}

	@Test
	public void aWrongAddressFailsAndItsButtonGoesBackToTheList()
	{
		// No host is started, so connecting to the typed address fails.
		GameHost client = _players.start(2, "Alex");
		_players.until(() -> TwoPlayers.view(client, "serverList") != null, 200);
		TwoPlayers.click(client, "serverList", R.id.btnManual);
		((EditText)TwoPlayers.view(client, "enterIpDlg").findViewById(R.id.edNick)).setText("127.0.0.1");
		TwoPlayers.click(client, "enterIpDlg", R.id.btnOk);
		_players.until(() -> string(R.string.failed).equals(TwoPlayers.text(client, "messageDlg", R.id.tvTitle)), 3000);
		assertEquals(string(R.string.failed_to_connect), TwoPlayers.text(client, "messageDlg", R.id.tvMessage));
		assertEquals(string(R.string.ok), TwoPlayers.text(client, "messageDlg", R.id.btnOk));
		TwoPlayers.click(client, "messageDlg", R.id.btnOk);
		_players.until(() -> TwoPlayers.view(client, "serverList") != null && TwoPlayers.view(client, "messageDlg") == null, 200);
	}

	@Test
	public void theHostLeavingShowsTheClientConnectionLostAndOkCloses()
	{
		_players.hostAndJoin(1);
		GameHost client = _players.client;
		// The host leaves while the client waits for the game config, before any play.
		_players.until(() -> client.state() == TwoPlayers.STATE_WAITING_FOR_CONFIG, 300);
		_players.leave(_players.host);
		_players.until(() -> TwoPlayers.view(client, "messageDlgDisconnect") != null, 1000);
		assertEquals(string(R.string.disconnected), TwoPlayers.text(client, "messageDlgDisconnect", R.id.tvTitle));
		assertEquals(string(R.string.connection_lost), TwoPlayers.text(client, "messageDlgDisconnect", R.id.tvMessage));
		TwoPlayers.click(client, "messageDlgDisconnect", R.id.btnOk);
		assertTrue(client.activity.isFinishing());
	}

	@Test
	public void aClientLeavingShowsTheHostPlayerDisconnectedAndOkCloses()
	{
		_players.hostAndJoin(1);
		_players.play();
		GameHost host = _players.host;
		_players.leave(_players.client);
		_players.until(() -> TwoPlayers.view(host, "messageDlgDisconnect") != null, 1000);
		assertEquals(string(R.string.player_disconnected), TwoPlayers.text(host, "messageDlgDisconnect", R.id.tvTitle));
		TwoPlayers.click(host, "messageDlgDisconnect", R.id.btnOk);
		// Ok on the disconnect dialog finishes the host's activity.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void anUntickedPlayerIsLeftOut()
	{
		_players.hostAndJoin(1);
		GameHost alex = _players.client;
		GameHost zoe = _players.join("Zoe");
		_players.until(() -> TwoPlayers.list(_players.host, "dlg", R.id.lvClients).getCount() == 2, 3000);
		// Unticks the second player; the first is set back as the client because join replaced it.
		TwoPlayers.item(_players.host, "dlg", R.id.lvClients, 1).findViewById(R.id.chkSelected).performClick();
		_players.client = alex;
		_players.play();
		// The server builds bats only for the host and the ticked player, and the unticked one is
		// sent its disconnect dialog.
		assertEquals(2, ((Bat[])GameHost.field(GameHost.field(_players.server(), "_playfieldSim"), "_bats")).length);
		_players.until(() -> TwoPlayers.view(zoe, "messageDlgDisconnect") != null, 1000);
	}
}
