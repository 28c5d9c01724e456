package com.zr.minecraft.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.minecraft.breaker.server.BreakerGameServer;
import com.zr.minecraft.breaker.server.ClientPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Two players' games under one Robolectric run over Wi-Fi (KryoNet on loopback) or Bluetooth: each player has
 * its own CraftBreakerActivity with its own preferences read at start. Drives the dialogs as the
 * players would and closes everything, ports included, at the end.
 */
public class TwoPlayers
{
	/**
	 * Game states of a joined player, compared with GameHost.state() where GameHost has no
	 * constant.
	 */
	public static final int STATE_WAITING_FOR_CONFIG = 2;
	public static final int STATE_WAITING_FOR_START = 3;

	/**
	 * _games and _hosts share indices: recreate() and leave() find a game's controller at its
	 * host's index.
	 */
	private final List<ActivityController<CraftBreakerActivity>> _games = new ArrayList<>();
	private final List<GameHost> _hosts = new ArrayList<>();
	/** CONNECTION_TYPE_PREF of the games started: 0 Bluetooth, 1 Wi-Fi. */
	public int connectionType = 1;
	public GameHost host;
	public GameHost client;
	/** What any thread threw and left uncaught, which would end the app on a device. */
	private final List<Throwable> _uncaught = new ArrayList<>();
	/**
	 * The previous default handler, kept so close() can put it back.
	 */
	private final Thread.UncaughtExceptionHandler _handler = Thread.getDefaultUncaughtExceptionHandler();

	public TwoPlayers()
	{
		// This replaces the JVM-wide default handler, so uncaught throws from KryoNet or game
		// threads are collected here and fail the test in close().
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			e.printStackTrace();
			_uncaught.add(e);
		});
	}

	/** Starts a game with the given GAME_MODE_PREF and player name over the connection type. */
	public GameHost start(int gameMode, String name)
	{
		// All games share the one application's preferences, so each start overwrites them.
		// commit() writes synchronously, so the activity built next reads these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("GAME_MODE_PREF", gameMode).putInt("CONNECTION_TYPE_PREF", connectionType)
				.putString("PLAYER_NAME_PREF", name).commit();
		ActivityController<CraftBreakerActivity> game = Robolectric.buildActivity(CraftBreakerActivity.class).setup();
		_games.add(game);
		_hosts.add(new GameHost(game.get()));
		return _hosts.get(_hosts.size() - 1);
	}

	/** The host opens its game and waits for players in SelectClientsDlg. */
	public GameHost host(int gameMode, String name)
	{
		host = start(gameMode, name);
		// The host's player-selection dialog has the tag "dlg".
		until(() -> view(host, "dlg") != null, 500);
		return host;
	}

	/** A player joins: the server list finds the host, a tap on it connects. */
	public GameHost join(String name)
	{
		// Game mode 2 opens the server list; the first server found is tapped.
		GameHost player = start(2, name);
		until(() -> list(player, "serverList", R.id.lvServers).getCount() > 0, 3000);
		item(player, "serverList", R.id.lvServers, 0).performClick();
		return client = player;
	}

	/** Host and player as far as the host's list showing the player. */
	public void hostAndJoin(int gameMode)
	{
		host(gameMode, "Steve");
		join("Alex");
		// Waits until the host's list shows exactly this one player.
		until(() -> list(host, "dlg", R.id.lvClients).getCount() == 1, 3000);
	}

	/** The host presses Start, both build their scenes, the host taps and the game runs. */
	public void play()
	{
		click(host, "dlg", R.id.btnStart);
		// The host must wait for its start click while the client waits for the start before the
		// tap can start both.
		until(() -> host.state() == GameHost.STATE_WAIT_FOR_START_CLICK && client.state() == STATE_WAITING_FOR_START, 3000);
		host.tap(400, 240);
		until(() -> host.state() == GameHost.STATE_RUNNING && client.state() == GameHost.STATE_RUNNING, 3000);
	}

	/** Plays frames on every game until the condition holds; fails after maxFrames. */
	public void until(BooleanSupplier condition, int maxFrames)
	{
		// Frames every game, not just one, so both sides of a connection keep running.
		GameHost.until(condition, maxFrames, _hosts.toArray(new GameHost[0]));
	}

	/** Waits, without running the main looper, until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition)
	{
		// Uses wall-clock time, because this waits on other threads while the main looper stays
		// still.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			try {
				// Sleeps instead of idling the looper, so anything posted to the UI thread stays
				// queued until the caller idles it.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The system recreates the game's activity, as after a configuration change it does not handle. */
	public GameHost recreate(GameHost game)
	{
		int index = _hosts.indexOf(game);
		// Recreating replaces the activity, so the old GameHost would wrap a destroyed one; the
		// new one takes the same slot.
		_games.get(index).recreate();
		_hosts.set(index, new GameHost(_games.get(index).get()));
		return _hosts.get(index);
	}

	/** The game leaves as its player would: it goes to the background and ends. */
	public void leave(GameHost game)
	{
		// The controller stays in _games; close() skips it because it is already destroyed.
		_games.get(_hosts.indexOf(game)).pause().stop().destroy();
	}

	/** Leaves one brick standing on the server's playfield, so the next brick broken ends the level. */
	public void oneBrickLeft()
	{
		try {
			java.lang.reflect.Field count = PlayfieldSimulator.class.getDeclaredField("_levelBrickCount");
			count.setAccessible(true);
			// Sets the server simulator's brick count to 1, so breaking any brick ends the level.
			count.setInt(GameHost.field(server(), "_playfieldSim"), 1);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts the server's ball well past the given edge (lost at 6 past it), so the next tick loses it there. */
	public void loseBall(int edge)
	{
		PointF pos = ((Ball)GameHost.field(GameHost.field(server(), "_playfieldSim"), "_ball")).getPosition();
		// 35 puts the ball 4 beyond 25 + 6. Edge 0 gives y = 35, 1 gives x = -35, 2 gives y = -35,
		// 3 gives x = 35; any other edge puts the ball at the origin.
		float far = 25 + 6 + 4;
		pos.set(edge == 1 ? -far : edge == 3 ? far : 0, edge == 0 ? far : edge == 2 ? -far : 0);
	}

	public BreakerGameServer server()
	{
		return (BreakerGameServer)GameHost.field(host.activity, "_gameServer");
	}

	/** Whether the server has the joined player's PlayerRdy. */
	@SuppressWarnings("unchecked")
	public boolean clientReady()
	{
		// Only entries with a connection id of 0 or more that have reported ready count.
		return ((List<ClientPlayer>)GameHost.field(server(), "_connectedPlayers")).stream()
				.anyMatch(p -> p.getConnectionId() >= 0 && p.isReady());
	}

	public static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The x of a game object that the server last sent to that game; what the screen shows between two
	 * server ticks is interpolated by each game's own frame times.
	 */
	public static float x(GameHost game, int objectId)
	{
		return game.playfield().getObjectById(objectId).getServerPos().x;
	}

	/** The view of the dialog with that tag, or null while it is not shown. */
	public static View view(GameHost game, String tag)
	{
		Fragment dialog = game.activity.getSupportFragmentManager().findFragmentByTag(tag);
		// A dialog that is being removed can still have a view; it counts as not shown.
		return dialog == null || dialog.isRemoving() ? null : dialog.getView();
	}

	public static String text(GameHost game, String tag, int id)
	{
		View view = view(game, tag);
		// Null while the dialog is not shown; the id must be a TextView, or the cast throws.
		return view == null ? null : ((TextView)view.findViewById(id)).getText().toString();
	}

	public static void click(GameHost game, String tag, int id)
	{
		// Throws if the dialog is not shown. Idling runs whatever the click posted, such as dialog
		// changes.
		view(game, tag).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ListView list(GameHost game, String tag, int id)
	{
		View view = view(game, tag);
		// Returns a new empty ListView when the dialog is not shown, so a polled getCount() reads
		// 0 instead of throwing.
		return view == null ? new ListView(game.activity) : (ListView)view.findViewById(id);
	}

	public static View item(GameHost game, String tag, int id, int position)
	{
		ListView list = list(game, tag, id);
		// Builds a fresh item view from the adapter, so its click and state come from the adapter,
		// not the row on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Closes the games and waits until the ports are free for the next test; fails on anything left uncaught. */
	public void close()
	{
		// The handler is restored first, so anything thrown while the games are destroyed goes to
		// the previous handler; the copy holds only what was caught during the test.
		Thread.setDefaultUncaughtExceptionHandler(_handler);
		List<Throwable> uncaught = new ArrayList<>(_uncaught);
		for (ActivityController<CraftBreakerActivity> game : _games)
			if (!game.get().isDestroyed())
				game.pause().stop().destroy();
		// Runs what the destroy calls posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The ports are free once TCP 43210 and UDP 43212 can both be bound;
			// try-with-resources releases them at once. Uncaught errors are reported only after
			// that.
			try (ServerSocket tcp = new ServerSocket(43210); DatagramSocket udp = new DatagramSocket(43212)) {
				if (!uncaught.isEmpty())
					throw new AssertionError("uncaught in a thread", uncaught.get(0));
				return;
			} catch (Exception e) {
				// the server thread's last sleep waits for the clock
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			}
		}
		// The server still held a port after 10 s of wall-clock time.
		throw new AssertionError("ports still taken");
	}
}
