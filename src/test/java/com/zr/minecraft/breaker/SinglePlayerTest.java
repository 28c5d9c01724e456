/*
 * Plays the full CraftBreakerActivity in single-player mode under Robolectric through GameHost
 * frames and taps, with the game's own BreakerGameServer running beside it. Tests reach into the
 * server's PlayfieldSimulator by reflection to force a lost ball, a held weapon, a dropped bonus
 * or a cleared level, or they hand event sets to the client. They then check what the client
 * shows: bat positions, scene objects, animations, walls, HUD counters, the unlocked-level
 * preference and the score offer. Server-side state comes from server(host), while the client's
 * copy of the field is host.playfield().
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.google.android.gms.games.LeaderboardsClient;
import com.threed.jpct.World;
import com.zr.minecraft.breaker.server.BreakerGameServer;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.minecraft.breaker.messages.ChangeBatStatusEvent;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.CreateNewObjectEvent;
import com.zr.minecraft.breaker.messages.EnableDisableWallsEvent;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.IncreaseLivesEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.server.EventCollector;
import com.zr.minecraft.breaker.server.INetworkServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest
{
	private GameHost startRunning()
	{
		return startRunning(Robolectric.buildActivity(CraftBreakerActivity.class).setup());
	}

	private GameHost startRunning(ActivityController<CraftBreakerActivity> game)
	{
		GameHost host = new GameHost(game.get());
		// Up to 500 frames for the level to load and ask for a tap, then a centre tap and up to
		// 200 frames until it runs.
		host.untilState(GameHost.STATE_WAIT_FOR_START_CLICK, 500);
		host.tap(400, 240);
		host.untilState(GameHost.STATE_RUNNING, 200);
		return host;
	}

	private static PlayfieldSimulator server(GameHost host)
	{
		// The simulator inside the activity's game server, which is separate from the client-side
		// one that host.playfield() returns.
		return (PlayfieldSimulator)GameHost.field((BreakerGameServer)GameHost.field(host.activity, "_gameServer"), "_playfieldSim");
	}

	/** Lets the server thread finish the tick it may be in, so the test can change the field between two ticks. */
	private static void betweenTicks(GameHost host)
	{
		host.frame();
		SystemClock.sleep(0);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void loseBall(GameHost host)
	{
		betweenTicks(host);
		Ball ball = (Ball)GameHost.field(server(host), "_ball");
		// (0, 40) lies past the player's bat, and the next server tick counts the ball as lost, as
		// the counter drop to 4 in the tests shows.
		ball.setPosition(0, 40);
	}

	private static float batX(GameHost host)
	{
		// Orientation 0 is the local player's bat, read on the server.
		return server(host).getPlayerObjectByOrientation(0).getPosition().x;
	}

	@Test
	public void withoutAnAccelerometerTheJoystickMovesTheBat()
	{
		GameHost host = startRunning();
		float startX = batX(host);
		// The same bat in the client's field, found by the server's object id.
		float clientStartX = host.playfield().getObjectById(server(host).getPlayerObjectByOrientation(0).getObjectId()).getPosition().x;
		long now = SystemClock.uptimeMillis();
		// A press at the centre, then 20 moves of 10 px left, one per frame; no accelerometer is
		// added in this test.
		host.activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
		for (int i = 1; i <= 20; i++) {
			host.frame();
			host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 400 - i * 10, 240, 0));
		}
		host.frames(10);
		// The server's bat and the client's copy must both have moved.
		assertNotEquals(startX, batX(host), 0.01f);
		float clientX = host.playfield().getObjectById(server(host).getPlayerObjectByOrientation(0).getObjectId()).getPosition().x;
		assertNotEquals(clientStartX, clientX, 0.01f);

		// dragged past the field's edge and lifted there, the bat stays where it is drawn
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 240, 0));
		host.frames(10);
		float edgeX = batX(host);
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 240, 0));
		host.frames(10);
		assertEquals(edgeX, batX(host), 0.01f);

		// a gesture the system cancels also ends the steering there, and the next press starts afresh
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 400, 240, 0));
		host.frames(10);
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 240, 0));
		host.frames(10);
		float cancelX = batX(host);
		assertNotEquals(edgeX, cancelX, 0.01f);
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 500, 240, 0));
		host.frames(5);
		host.activity.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 240, 0));
		host.frames(10);
		// The fresh press at x = 300 does not move the bat back, because steering restarts from
		// where the bat is.
		assertEquals(cancelX, batX(host), 0.01f);
	}

	@Test
	public void aTapFiresTheAxeTheBatHolds()
	{
		GameHost host = startRunning();
		betweenTicks(host);
		// Set between ticks on the server's bat, so the tap that follows fires the axe.
		server(host).getPlayerObjectByOrientation(0).setCurrentStatus(Bat.STATUS_GOT_AXE);
		host.tap(400, 240);
		// Up to 100 frames for an AxeShot to appear among the client's created objects.
		GameHost.until(() -> {
			android.util.SparseArray<BaseGameObject> objects = host.playfield().getCreatedObjectsList();
			for (int i = 0; i < objects.size(); i++)
				if (objects.valueAt(i) instanceof AxeShot)
					return true;
			return false;
		}, 100, host);
	}

	@Test
	public void aBonusAppearsWhereTheServerDropsIt()
	{
		GameHost host = startRunning();
		betweenTicks(host);
		EventCollector events = new EventCollector();
		// Repeats the drop until it yields an event.
		while (events.getEventList().isEmpty())
			server(host).generateBonusObject(2, 5, events);
		CreateNewObjectEvent created = (CreateNewObjectEvent)events.getEventList().get(0);
		GameEventSet set = new GameEventSet();
		// Stamped with the client's own last received tick.
		set.tick = (Integer)GameHost.field(host.activity, "_lastReceivedTick");
		set.events = events.getCollectedEvents();
		// as the game's connection listener hands a received set on
		host.playfield().processServerEvents(set, (BrickChunkManager)GameHost.field(host.activity, "_chunkManager"));
		// The server's x and z become the client's x and y.
		assertEquals(created.posX, host.playfield().getObjectById(created.objectId).getPosition().x, 0.001f);
		assertEquals(created.posZ, host.playfield().getObjectById(created.objectId).getPosition().y, 0.001f);
	}

	private static void sendFromServer(GameHost host, GameEvent... events)
	{
		GameEventSet set = new GameEventSet();
		// Stamped one past the client's last tick and sent through the server's network to every
		// client. The 10 frames that follow let the client apply it.
		set.tick = (Integer)GameHost.field(host.activity, "_lastReceivedTick") + 1;
		set.events = events;
		((INetworkServer)GameHost.field(GameHost.field(host.activity, "_gameServer"), "_netServer")).sendToAll(set);
		host.frames(10);
	}

	private static CreateNewObjectEvent created(int id, int type, int param)
	{
		CreateNewObjectEvent event = new CreateNewObjectEvent();
		event.objectId = (short)id;
		event.objectType = (byte)type;
		event.addParam = (byte)param;
		return event;
	}

	@Test
	public void theClientShowsEveryObjectAndEffectTheServerSends()
	{
		GameHost host = startRunning();
		// the 14 bonus kinds, a creeper, an enderman, an axe, an arrow and a TNT shot
		int[][] objects = new int[19][];
		// Rows are {object type, parameter}: type 2 with each bonus kind 0 to 13, type 3 with 0
		// and 1, then types 5, 6 and 7. They get ids 1000 to 1018.
		for (int kind = 0; kind < 14; kind++)
			objects[kind] = new int[] { 2, kind };
		objects[14] = new int[] { 3, 0 };
		objects[15] = new int[] { 3, 1 };
		objects[16] = new int[] { 5, 0 };
		objects[17] = new int[] { 6, 0 };
		objects[18] = new int[] { 7, 0 };
		ArrayList<GameEvent> events = new ArrayList<GameEvent>();
		for (int i = 0; i < objects.length; i++)
			events.add(created(1000 + i, objects[i][0], objects[i][1]));
		events.add(new EnableDisableWallsEvent(true));
		events.add(new IncreaseLivesEvent());
		// All 21 events go in one set.
		sendFromServer(host, events.toArray(new GameEvent[0]));
		for (int i = 0; i < objects.length; i++)
			assertNotNull(host.playfield().getObjectById(1000 + i).getAnimObj());
		// The heart takes the client's counter from 5 to 6.
		assertEquals(6, GameHost.field(host.activity, "_ballsCounter"));
		assertTrue(((IAnimatedObject)GameHost.field(host.activity, "_wallBottom")).isVisible());

		Bat bat = server(host).getPlayerObjectByOrientation(0);
		// Maps bat status 1 to 10 to the animation sequence the bat's model must play, e.g. status
		// 7 → sequence 2.
		int[] sequences = { 1, 0, 0, 0, 0, 0, 2, 3, 4, 5 };
		for (int status = 1; status <= 10; status++) {
			ChangeBatStatusEvent change = new ChangeBatStatusEvent();
			change.batObjectId = (short)bat.ID;
			change.newStatus = (byte)status;
			sendFromServer(host, change);
			assertEquals(sequences[status - 1], host.playfield().getObjectById(bat.ID).getAnimObj().getAnimationSequence());
		}

		// State 4 takes both monsters out of the client's field at once. The wall's hiding is
		// checked only after 200 frames.
		sendFromServer(host, new ChangeObjectStateEvent(1014, 4), new ChangeObjectStateEvent(1015, 4), new EnableDisableWallsEvent(false));
		assertNull(host.playfield().getObjectById(1014));
		assertNull(host.playfield().getObjectById(1015));
		host.frames(200);
		assertFalse(((IAnimatedObject)GameHost.field(host.activity, "_wallBottom")).isVisible());
	}

	@Test
	public void tiltMovesTheBat()
	{
		// Sensors are added before the activity starts, so the game finds an accelerometer and a
		// magnetic field sensor.
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowSensors.addSensor(accelerometer);
		shadowSensors.addSensor(compass);
		GameHost host = startRunning();
		float startX = batX(host);
		// 30 frames, each followed by one compass and one accelerometer reading.
		for (int i = 0; i < 30; i++) {
			host.frame();
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
					.setValues(new float[] { 0, 30, -30 }).build());
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 5, 8 }).build());
		}
		host.frames(10);
		assertNotEquals(startX, batX(host), 0.01f);
	}

	@Test
	public void aLostBallLowersTheCounterAndWaitsForTheTap()
	{
		GameHost host = startRunning();
		loseBall(host);
		host.untilState(GameHost.STATE_WAIT_FOR_START_CLICK, 200);
		// The client HUD and the server both count 5 → 4.
		assertEquals(4, GameHost.field(host.activity, "_ballsCounter"));
		assertEquals(4, server(host).getBallCounter());
		host.tap(400, 240);
		host.untilState(GameHost.STATE_RUNNING, 200);
	}

	/** Stands in for the ball on every brick left, so the server ends the level. */
	private static void clearLevel(GameHost host)
	{
		betweenTicks(host);
		PlayfieldSimulator server = server(host);
		byte[][][] bricks = server.getBrickData();
		EventCollector events = new EventCollector();
		// Passes over layer 0 repeat until the level ends, since a hit can let a brick from above
		// drop into the cell, as PlayfieldRulesTest shows. Each pass stops hitting once the state
		// has changed.
		while (server.getCurrentState() != PlayfieldSimulator.STATE_LEVEL_END)
			for (int x = 0; x < bricks.length; x++)
				for (int z = 0; z < bricks[x][0].length; z++)
					if (bricks[x][0][z] != 0 && server.getCurrentState() != PlayfieldSimulator.STATE_LEVEL_END)
						server.processBrickCollision(x, z, events, true);
		// The client then asks for the tap that starts the next level, within 1000 frames.
		host.untilState(GameHost.STATE_WAIT_FOR_START_CLICK, 1000);
	}

	private static int serverLevel(GameHost host)
	{
		return ((LevelDescriptor)GameHost.field(server(host), "_currentLevelDescriptor")).levelId;
	}

	@Test
	public void aDestroyedBrickScoresOnTheHudAndLeavesTheScene()
	{
		GameHost host = startRunning();
		betweenTicks(host);
		byte[][][] bricks = server(host).getBrickData();
		int x = 0;
		int z = 0;
		// Scans x first, then z, for the first cell that holds a brick the ball can destroy.
		while (bricks[x][0][z] == 0 || bricks[x][0][z] == PlayfieldSimulator.BRICK_UNDESTRUCTIBLE) {
			x = (x + 1) % bricks.length;
			z = x == 0 ? z + 1 : z;
		}
		EventCollector events = new EventCollector();
		// The events of a direct brick hit, then sent like a server tick to every client.
		server(host).processBrickCollision(x, z, events, true);
		GameEventSet set = new GameEventSet();
		set.tick = (Integer)GameHost.field(host.activity, "_lastReceivedTick");
		set.events = events.getCollectedEvents();
		((INetworkServer)GameHost.field(GameHost.field(host.activity, "_gameServer"), "_netServer")).sendToAll(set);
		GameHost.until(() -> (Integer)GameHost.field(host.activity, "_currentScore") == Globals.BRICK_SCORE_VALUE, 50, host);
		// The client's brick map loses the cell as well.
		assertEquals(0, ((BrickChunkManager)GameHost.field(host.activity, "_chunkManager")).getLevelMap()[x][0][z]);

		// a map that is no whole number of chunks across still has a chunk for every cell
		BrickChunkManager wide = new BrickChunkManager(new byte[20][1][20], 16, 3.0f, "brick_atlas", new World(), null);
		// 20 cells at 16 per chunk give 2 chunks. Removing (18, 0, 18) reaches into the second,
		// partly filled one.
		assertEquals(2, ((Object[])GameHost.field(wide, "_chunks")).length);
		wide.removeBox(18, 0, 18);
	}

	@Test
	public void theLastBrickEndsTheLevelAndTheNextOneStarts()
	{
		GameHost host = startRunning();
		GameObjectFactory factory = (GameObjectFactory)GameHost.field(host.activity, "_objectFactory");
		for (int i = 0; i < Globals.MAX_CREEPER_COUNT; i++) // every pooled creeper is alive when the level ends
			factory.getAnimatedCreeper();
		clearLevel(host);
		// Clearing level 0 makes two levels enabled, and the server moves on to level 1.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.activity).getInt("ENABLED_LEVELS_PREF", 1));
		assertEquals(1, serverLevel(host));
		// After the level end a creeper can be taken again, so the level end gave pooled creepers
		// back.
		assertNotNull(factory.getAnimatedCreeper());
		host.tap(400, 240);
		host.untilState(GameHost.STATE_RUNNING, 200);
	}

	@Test
	public void afterTheLastLevelComesTheFirst()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("START_LEVEL_PREF", LevelRepository.LEVELS.length - 1).commit();
		GameHost host = startRunning();
		clearLevel(host);
		// The last level is followed by level 0.
		assertEquals(0, serverLevel(host));
	}

	@Test
	public void afterTheLastBallTheScoreIsOfferedAndSent()
	{
		GameHost host = startRunning();
		// One ball left, so losing it ends the game.
		server(host).setBallCounter(1);
		loseBall(host);
		host.untilState(GameHost.STATE_GAME_OVER, 200);
		GameHost.until(() -> host.activity.getSupportFragmentManager().findFragmentByTag("sendScoreDlg") != null, 1000, host);
		shadowOf(Looper.getMainLooper()).idle();
		YesNoDlg ask = (YesNoDlg)host.activity.getSupportFragmentManager().findFragmentByTag("sendScoreDlg");
		int submitted = LeaderboardsClient.SUBMITTED.size();
		ask.getView().findViewById(R.id.btnYes).performClick();
		// Yes submits exactly one score, on leaderboard_hi_score with the HUD's final score, and
		// the activity then finishes.
		assertEquals(submitted + 1, LeaderboardsClient.SUBMITTED.size());
		assertEquals(new LeaderboardsClient.Score("leaderboard_hi_score", (Integer)GameHost.field(host.activity, "_currentScore")),
				LeaderboardsClient.SUBMITTED.get(submitted));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void recreatedAtTheScoreOfferTheGameStartsAfresh()
	{
		ActivityController<CraftBreakerActivity> game = Robolectric.buildActivity(CraftBreakerActivity.class).setup();
		GameHost host = startRunning(game);
		server(host).setBallCounter(1);
		loseBall(host);
		GameHost.until(() -> host.activity.getSupportFragmentManager().findFragmentByTag("sendScoreDlg") != null, 1200, host);
		// Rebuilt while the score offer is open; the new activity starts the game afresh and does
		// not bring the offer back.
		game.recreate();
		GameHost again = new GameHost(game.get());
		again.untilState(GameHost.STATE_WAIT_FOR_START_CLICK, 500);
		assertNull(again.activity.getSupportFragmentManager().findFragmentByTag("sendScoreDlg"));
	}
}
