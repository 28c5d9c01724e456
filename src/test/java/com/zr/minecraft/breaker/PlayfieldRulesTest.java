/*
 * Checks PlayfieldSimulator's rules without the activity or network. start() builds a level from a
 * brick array and swaps the simulator's Random for Dice, so bonus kinds and monster timing are
 * fixed. tick() plays one 50 ms step into a collector that is emptied first. The helpers therefore
 * see only the events of the latest tick, or of a direct call such as generateBonusObject. A check
 * made after untilRemoved returns looks at the tick in which the object went.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zr.minecraft.breaker.messages.BallBounceNoDestruct;
import com.zr.minecraft.breaker.messages.BrickDestroyedEvent;
import com.zr.minecraft.breaker.messages.ChangeBatStatusEvent;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.CreateNewObjectEvent;
import com.zr.minecraft.breaker.messages.EnableDisableWallsEvent;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.IncreaseLivesEvent;
import com.zr.minecraft.breaker.messages.PlayerActionFire;
import com.zr.minecraft.breaker.messages.PlayerMoveEvent;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectEvent;
import com.zr.minecraft.breaker.messages.RotateYObjectEvent;
import com.zr.minecraft.breaker.messages.ScoreChangeEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The server's game rules, run through PlayfieldSimulator as BreakerGameServer runs it: 50 ms a tick. */
@RunWith(RobolectricTestRunner.class)
public class PlayfieldRulesTest
{
	/** The simulator's dice: every roll drops a bonus, of the kind set here; monsters come at 5 s steps plus monsterDelay, at (0, 0). */
	static class Dice extends Random
	{
		/**
		 * What nextInt(13) answers: the kind of every bonus dropped.
		 */
		int kind;
		/**
		 * What nextInt(55000) answers, added to the monster timing; 0 brings the first monster at
		 * 5 s.
		 */
		int monsterDelay;

		@Override
		public int nextInt(int bound)
		{
			return bound == 13 ? kind : bound == 55000 ? monsterDelay : 0;
		}

		@Override
		public float nextFloat()
		{
			return 0.5f;
		}
	}

	final Dice dice = new Dice();
	final EventCollector events = new EventCollector();
	PlayfieldSimulator sim;
	Bat bat;
	/**
	 * Ticks played since start(); ticks × 50 is the simulated time in ms.
	 */
	int ticks;

	/** A field of 3-unit cells, bricks[x][layer][z], centred on the playfield; the ball starts at (0, 10). */
	void start(int bats, byte[][][] bricks) throws Exception
	{
		sim = new PlayfieldSimulator(bats, 3.0f, PlayfieldSimulator.PLAYFIELD_GAMEMODE_NORMAL);
		// Dice replaces the private _rnd before the level is built and started, so no roll in
		// either step uses the simulator's own generator.
		Field rnd = PlayfieldSimulator.class.getDeclaredField("_rnd");
		rnd.setAccessible(true);
		rnd.set(sim, dice);
		LevelDescriptor level = new LevelDescriptor();
		level.levelData = bricks;
		level.startBallY = 10;
		sim.createFromLevelDescriptor(level);
		// Five balls; the heart bonus is checked as raising this to 6.
		sim.setBallCounter(5);
		sim.start();
		// Bat 0 is the one the single-bat tests steer and catch bonuses with.
		bat = sim.getBats()[0];
		ticks = 0;
	}

	void tick()
	{
		// Cleared before every tick, so seen(), removed(), created() and stateChange() report only
		// the step just played.
		events.clearEvents();
		sim.simulate(50, events);
		ticks++;
	}

	<T extends GameEvent> List<T> seen(Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (GameEvent e : events.getEventList())
			if (type.isInstance(e))
				found.add(type.cast(e));
		return found;
	}

	boolean removed(int id)
	{
		for (RemoveObjectEvent e : seen(RemoveObjectEvent.class))
			if (e.objectId == id)
				return true;
		return false;
	}

	/** Ticks until the object is removed; fails after max ticks. */
	void untilRemoved(int id, int max)
	{
		for (int i = 0; i < max; i++) {
			tick();
			// Checked after every tick because the next tick clears the removal event.
			if (removed(id))
				return;
		}
		throw new AssertionError("object " + id + " still there after " + max + " ticks");
	}

	CreateNewObjectEvent created(int objectType)
	{
		// Returns the first object of the type in the collected events, or null. The tests use
		// type 2 for a bonus, 3 for a monster, 5 for an axe, 6 for an arrow and 7 for TNT.
		for (CreateNewObjectEvent e : seen(CreateNewObjectEvent.class))
			if (e.objectType == objectType)
				return e;
		return null;
	}

	boolean stateChange(int id, int state)
	{
		for (ChangeObjectStateEvent e : seen(ChangeObjectStateEvent.class))
			if (e.objectId == id && e.newState == state)
				return true;
		return false;
	}

	void fire(Bat shooter, GameEvent... actions)
	{
		GameEventSet set = new GameEventSet();
		set.events = actions;
		// Handed in as if the bat's own client had sent them, keyed by the bat's ID.
		sim.processClientEvents(set, shooter.ID);
	}

	/** Drops a bonus of the kind from the brick cell (8, 14), just above the bat, and ticks until the bat catches it. */
	void dropBonus(int kind)
	{
		// Cleared first so created(2) finds this bonus and not an earlier one.
		events.clearEvents();
		dice.kind = kind;
		sim.generateBonusObject(8, 14, events);
		CreateNewObjectEvent bonus = created(2);
		assertEquals(kind, bonus.addParam);
		// The catch must come within 5 ticks, 250 ms, of the drop at cell (8, 14).
		untilRemoved(bonus.objectId, 5);
	}

	@Test
	public void theBallBreaksBricksScoresAndDropsTheColumnButOnlyBouncesOffIndestructibleOnes() throws Exception
	{
		// 16×3×16 cells: every x at z = 5 has brick 1 on layer 0 with brick 2 above it.
		byte[][][] bricks = new byte[16][3][16];
		for (int x = 0; x < 16; x++) {
			bricks[x][0][5] = 1;
			bricks[x][1][5] = 2;
		}
		start(1, bricks);
		// At most 200 ticks, 10 s of play.
		while (seen(BrickDestroyedEvent.class).isEmpty() && ticks < 200)
			tick();
		BrickDestroyedEvent hit = seen(BrickDestroyedEvent.class).get(0);
		assertEquals(5, hit.iz);
		// The column drops: a hit at (x, 5) leaves the former layer-1 brick 2 on layer 0 and 0 on
		// layer 1.
		assertEquals(2, bricks[hit.ix][0][5]);
		assertEquals(0, bricks[hit.ix][1][5]);
		// One brick scores 5, both in the total and in a ScoreChangeEvent.
		assertEquals(5, sim.getTotalScore());
		assertEquals(5, seen(ScoreChangeEvent.class).get(0).amount);

		bricks = new byte[16][1][16];
		for (int x = 0; x < 16; x++)
			bricks[x][0][5] = PlayfieldSimulator.BRICK_UNDESTRUCTIBLE;
		start(1, bricks);
		while (seen(BallBounceNoDestruct.class).isEmpty() && ticks < 200)
			tick();
		assertFalse(seen(BallBounceNoDestruct.class).isEmpty());
		for (int x = 0; x < 16; x++)
			assertEquals(PlayfieldSimulator.BRICK_UNDESTRUCTIBLE, bricks[x][0][5]);
		assertTrue(seen(BrickDestroyedEvent.class).isEmpty());
		assertTrue(seen(ScoreChangeEvent.class).isEmpty());
	}

	@Test
	public void everyBonusKindFallsToTheBatAndGivesItsEffect() throws Exception
	{
		// bonus kind -> bat status it gives, -1 where it works elsewhere
		int[] batStatus = { 1, 2, -1, 3, 4, 5, -1, 6, -1, -1, -1, 7, 8, 10 };
		// One round per kind 0 to 13, each on a fresh empty field of 16×2×16 cells.
		for (int kind = 0; kind < 14; kind++) {
			start(1, new byte[16][2][16]);
			Creeper living = null;
			int livingId = 0;
			if (kind == BonusItem.BONUS_SWORD) {
				sim._hasBottomWall = true;
				// 101 ticks are 5050 ms, past the first monster at 5 s with monsterDelay 0. It
				// must still be alive for the sword to kill it.
				while (ticks < 101)
					tick();
				living = sim.getCreepers()[0];
				assertTrue(living.getCurrentState() != Creeper.STATE_DEATH);
				livingId = living.ID;
			}
			if (kind == BonusItem.BONUS_TNT) {
				// TNT falls only from a killed monster
				events.clearEvents();
				// Kind 13 is dropped through generateBonusObjectForMob at cell (0, 19) rather than
				// through dropBonus.
				sim.generateBonusObjectForMob(0, 19, events);
				assertEquals(13, created(2).addParam);
				untilRemoved(created(2).objectId, 5);
			} else {
				dropBonus(kind);
			}
			String what = "bonus kind " + kind;
			if (batStatus[kind] >= 0) {
				// Checked both on the bat and in the event sent to clients, which must name this
				// bat.
				assertEquals(what, batStatus[kind], bat.getCurrentStatus());
				ChangeBatStatusEvent told = seen(ChangeBatStatusEvent.class).get(0);
				assertEquals(what, batStatus[kind], told.newStatus);
				assertEquals(what, bat.ID, told.batObjectId);
			}
			Ball ball = (Ball) sim.getGameObjectById(0);
			switch (kind) {
			case BonusItem.BONUS_GROW_BAT:
				// Grown, the bat's half width is 6. A move to x = 4 is kept as sent, and the bat
				// stays on y = 22.
				assertEquals(6.0f, bat.getHalfWidth(), 0f);
				PlayerMoveEvent move = new PlayerMoveEvent();
				move.posX = 4;
				fire(bat, move);
				tick();
				assertEquals(4.0f, bat.getPosition().x, 0f);
				assertEquals(22.0f, bat.getPosition().y, 0f); // still on its edge
				break;
			case BonusItem.BONUS_INC_SPEED_BALL:
				assertEquals(Ball.STATUS_INC_SPEED, ball.getBallStatus());
				assertTrue(stateChange(0, Ball.STATUS_INC_SPEED));
				break;
			case BonusItem.BONUS_CRAZY_BALL:
				assertEquals(Ball.STATUS_CRAZY_BALL, ball.getBallStatus());
				assertTrue(stateChange(0, Ball.STATUS_CRAZY_BALL));
				break;
			case BonusItem.BONUS_WALLS:
				assertTrue(seen(EnableDisableWallsEvent.class).get(0).enable);
				assertTrue(sim._hasBottomWall && sim._hasTopWall && sim._hasLeftWall && sim._hasRightWall);
				break;
			case BonusItem.BONUS_HEART:
				assertEquals(1, seen(IncreaseLivesEvent.class).size());
				// One heart raises the five balls set in start() to six.
				assertEquals(6, sim.getBallCounter());
				break;
			case BonusItem.BONUS_SWORD:
				assertTrue(stateChange(livingId, Creeper.STATE_DEATH));
				assertEquals(Creeper.STATE_DEATH, living.getCurrentState());
				break;
			case BonusItem.BONUS_BOW:
				// The bow comes with 8 arrows.
				assertEquals(8, bat.getArrowCount());
				break;
			}
		}
	}

	@Test
	public void theBonusEffectsWearOffWhenTheirTimersRunOut() throws Exception
	{
		dice.monsterDelay = 54999; // no monster within the timers
		start(1, new byte[16][2][16]);
		events.clearEvents();
		// All three bonuses drop at once and the next tick catches them together, so their timers
		// start in the same step.
		int[] kinds = { BonusItem.BONUS_WALLS, BonusItem.BONUS_INC_SPEED_BAT, BonusItem.BONUS_INC_SPEED_BALL };
		for (int kind : kinds) {
			dice.kind = kind;
			sim.generateBonusObject(8, 14, events);
		}
		tick();
		assertEquals(Bat.STATUS_INC_SPEED, bat.getCurrentStatus());
		Ball ball = (Ball) sim.getGameObjectById(0);
		assertEquals(Ball.STATUS_INC_SPEED, ball.getBallStatus());
		assertTrue(sim._hasBottomWall);
		int ballOff = 0, batOff = 0, wallsOff = 0;
		while (wallsOff == 0 && ticks < 500) {
			tick();
			// Time counted from the catching tick: the first tick after it gives 50 ms, the second
			// 100 ms, and so on.
			int ms = (ticks - 1) * 50;
			if (ballOff == 0 && ball.getBallStatus() == Ball.STATUS_NORMAL)
				ballOff = ms;
			for (ChangeBatStatusEvent e : seen(ChangeBatStatusEvent.class)) {
				// Every bat status change in this window is back to normal (0).
				assertEquals(0, e.newStatus);
				batOff = ms;
			}
			if (!seen(EnableDisableWallsEvent.class).isEmpty()) {
				assertFalse(seen(EnableDisableWallsEvent.class).get(0).enable);
				wallsOff = ms;
			}
		}
		// Each effect ends exactly at its entry in STATUS_LEAST_TIMES, measured as above.
		assertEquals(BonusItem.STATUS_LEAST_TIMES[BonusItem.BONUS_INC_SPEED_BALL], ballOff);
		assertEquals(BonusItem.STATUS_LEAST_TIMES[BonusItem.BONUS_INC_SPEED_BAT], batOff);
		assertEquals(Bat.STATUS_NORMAL, bat.getCurrentStatus());
		assertEquals(BonusItem.STATUS_LEAST_TIMES[BonusItem.BONUS_WALLS], wallsOff);
		assertFalse(sim._hasBottomWall);
		assertTrue(sim._hasTopWall && sim._hasLeftWall && sim._hasRightWall);
	}

	@Test
	public void monstersAppearAfterTheirDelayTurnWalkJumpOntoBricksAndDieWhenHit() throws Exception
	{
		// 6-unit squares of bricks one layer up, which the ball passes under; (0, 0) lies on the floor at a corner
		byte[][][] bricks = new byte[16][2][16];
		// (x/2 + z/2) % 2 makes a checkerboard of 2×2-cell squares. Cells (0..1, 0..1) are empty
		// and cells (2..3, 0..1) hold bricks.
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				bricks[x][1][z] = (byte) ((x / 2 + z / 2) % 2);
		start(1, bricks);
		sim._hasBottomWall = true;
		while (created(3) == null)
			tick();
		// The first monster appears at MIN_MONSTER_GENERATION_DELAY ms, which is that value
		// divided by 50 in ticks.
		assertEquals(Globals.MIN_MONSTER_GENERATION_DELAY / 50, ticks);
		int id = created(3).objectId;
		// The ball is put on the monster's spot at (0, 0), so the next tick hits it.
		sim.getGameObjectById(0).setPosition(0, 0);
		tick();
		assertTrue(stateChange(id, Creeper.STATE_DEATH));
		assertEquals(Globals.MONSTER_SCORE_VALUE, seen(ScoreChangeEvent.class).get(0).amount);
		// The kill scores MONSTER_SCORE_VALUE and drops a TNT bonus.
		assertEquals(BonusItem.BONUS_TNT, created(2).addParam);

		boolean turned = false, walked = false, jumped = false, landed = false;
		// Allows up to 4000 ticks (200 s) for monsters to turn and walk. A monster must also jump
		// to height 1 and land moving at height position -6.
		while (!(landed && walked) && ticks < 4000) {
			tick();
			for (Creeper c : sim.getCreepers()) {
				for (RotateYObjectEvent e : seen(RotateYObjectEvent.class))
					turned |= e.objectId == c.ID;
				for (PositionChangeEvent e : seen(PositionChangeEvent.class))
					walked |= e.objectId == c.ID && c.getCurrentState() == Creeper.STATE_MOVING;
				jumped |= stateChange(c.ID, Creeper.STATE_JUMPING) && c.getCurrentHeight() == 1;
				landed |= jumped && stateChange(c.ID, Creeper.STATE_MOVING) && c.getCurrentHeight() == 1 && c.getHeightPos() == -6f;
			}
		}
		assertTrue(turned);
		assertTrue(walked);
		assertTrue(landed);
	}

	@Test
	public void axesAndArrowsFlyFromTheBatAndHitWhatIsInTheirWay() throws Exception
	{
		// Two bats, so the arrow later has a second bat to reach.
		byte[][][] bricks = new byte[16][2][16];
		bricks[8][0][1] = 1;
		bricks[8][0][0] = 1; // at the edge of the map
		bricks[15][1][15] = 1; // one layer up, out of the ball's way: the level goes on
		start(2, bricks);
		sim.enableWallsTemporary();
		bat.setCurrentStatus(Bat.STATUS_GOT_AXE);
		fire(bat, new PlayerActionFire());
		tick();
		// Firing uses up the axe at once.
		assertEquals(Bat.STATUS_NORMAL, bat.getCurrentStatus());
		untilRemoved(created(5).objectId, 40);
		// Both bricks at x = 8 are gone once the axe is, including the one on the edge row z = 0.
		assertEquals(0, bricks[8][0][1]);
		assertEquals(0, bricks[8][0][0]);

		// an arrow meets the first monster where it comes out
		while (ticks < 95)
			tick();
		// Fired at tick 95, 250 ms before the first monster comes at tick 100 (5 s), so the arrow
		// meets it as it appears.
		bat.setCurrentStatus(Bat.STATUS_GOT_BOW);
		bat.setArrowCount(8);
		fire(bat, new PlayerActionFire());
		tick();
		// Each shot spends one arrow: 8 → 7.
		assertEquals(7, bat.getArrowCount());
		untilRemoved(created(6).objectId, 30);
		assertEquals(Creeper.STATE_DEATH, sim.getCreepers()[0].getCurrentState());
		assertEquals(Creeper.STATE_DEATH, seen(ChangeObjectStateEvent.class).get(0).newState);

		// the next flies on to the other bat, which it kills, and is gone
		fire(bat, new PlayerActionFire());
		tick();
		int arrow = created(6).objectId;
		Bat other = sim.getBats()[1];
		while (other.getCurrentStatus() != Bat.STATUS_KILLED && ticks < 200)
			tick();
		assertEquals(Bat.STATUS_KILLED, seen(ChangeBatStatusEvent.class).get(0).newStatus);
		// The arrow is removed in the same tick in which it kills the bat.
		assertTrue(removed(arrow));
		// For five more ticks the dead arrow neither moves nor is removed again, and no bat
		// changes status.
		for (int i = 0; i < 5; i++) {
			tick();
			assertTrue(seen(ChangeBatStatusEvent.class).isEmpty());
			for (PositionChangeEvent e : seen(PositionChangeEvent.class))
				assertTrue(e.objectId != arrow);
			assertFalse(removed(arrow));
		}
	}

	@Test
	public void tntBlastsTheBricksAroundItsHitUpToTheEdgesOfTheMap() throws Exception
	{
		// { bat (bottom, top, left, right), twice its move, brick hit, brick beside it, map size }
		int[][] shots = { { 0, 33, 13, 5, 12, 5, 16, 12 }, { 1, 0, 8, 11, 7, 11, 16, 12 }, { 2, 0, 15, 6, 15, 5, 16, 12 },
				{ 3, -27, 5, 12, 5, 13, 12, 16 } };
		// For example, bat 1 hits (8, 11) on a 16×12 map, where z = 11 is the last row, and the
		// blast must also clear (7, 11) beside it.
		for (int[] shot : shots) {
			byte[][][] bricks = new byte[shot[6]][2][shot[7]];
			bricks[shot[2]][0][shot[3]] = 1;
			bricks[shot[4]][0][shot[5]] = 1;
			// A brick one layer up at (0, 0) keeps the level from ending once the two bricks are
			// blasted.
			bricks[0][1][0] = 1;
			start(4, bricks);
			sim.enableWallsTemporary();
			Bat shooter = sim.getBats()[shot[0]];
			shooter.setCurrentStatus(Bat.STATUS_GOT_TNT);
			PlayerMoveEvent move = new PlayerMoveEvent();
			// Half the tabled value, e.g. 33 → 16.5 and -27 → -13.5.
			move.posX = shot[1] / 2f;
			fire(shooter, move, new PlayerActionFire());
			tick();
			// The TNT shot must be gone within 40 ticks, 2 s.
			untilRemoved(created(7).objectId, 40);
			String what = "tnt from bat " + shot[0];
			assertEquals(what, 0, bricks[shot[2]][0][shot[3]]);
			assertEquals(what, 0, bricks[shot[4]][0][shot[5]]);
		}
	}
}
