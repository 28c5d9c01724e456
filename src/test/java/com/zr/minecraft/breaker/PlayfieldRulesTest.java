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
		int kind;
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
	int ticks;

	/** A field of 3-unit cells, bricks[x][layer][z], centred on the playfield; the ball starts at (0, 10). */
	void start(int bats, byte[][][] bricks) throws Exception
	{
		sim = new PlayfieldSimulator(bats, 3.0f, PlayfieldSimulator.PLAYFIELD_GAMEMODE_NORMAL);
		Field rnd = PlayfieldSimulator.class.getDeclaredField("_rnd");
		rnd.setAccessible(true);
		rnd.set(sim, dice);
		LevelDescriptor level = new LevelDescriptor();
		level.levelData = bricks;
		level.startBallY = 10;
		sim.createFromLevelDescriptor(level);
		sim.setBallCounter(5);
		sim.start();
		bat = sim.getBats()[0];
		ticks = 0;
	}

	void tick()
	{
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
			if (removed(id))
				return;
		}
		throw new AssertionError("object " + id + " still there after " + max + " ticks");
	}

	CreateNewObjectEvent created(int objectType)
	{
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
		sim.processClientEvents(set, shooter.ID);
	}

	/** Drops a bonus of the kind from the brick cell (8, 14), just above the bat, and ticks until the bat catches it. */
	void dropBonus(int kind)
	{
		events.clearEvents();
		dice.kind = kind;
		sim.generateBonusObject(8, 14, events);
		CreateNewObjectEvent bonus = created(2);
		assertEquals(kind, bonus.addParam);
		untilRemoved(bonus.objectId, 5);
	}

	@Test
	public void theBallBreaksBricksScoresAndDropsTheColumnButOnlyBouncesOffIndestructibleOnes() throws Exception
	{
		byte[][][] bricks = new byte[16][3][16];
		for (int x = 0; x < 16; x++) {
			bricks[x][0][5] = 1;
			bricks[x][1][5] = 2;
		}
		start(1, bricks);
		while (seen(BrickDestroyedEvent.class).isEmpty() && ticks < 200)
			tick();
		BrickDestroyedEvent hit = seen(BrickDestroyedEvent.class).get(0);
		assertEquals(5, hit.iz);
		assertEquals(2, bricks[hit.ix][0][5]);
		assertEquals(0, bricks[hit.ix][1][5]);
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
	}

	@Test
	public void everyBonusKindFallsToTheBatAndGivesItsEffect() throws Exception
	{
		// bonus kind -> bat status it gives, -1 where it works elsewhere
		int[] batStatus = { 1, 2, -1, 3, 4, 5, -1, 6, -1, -1, -1, 7, 8, 10 };
		for (int kind = 0; kind < 14; kind++) {
			start(1, new byte[16][2][16]);
			Creeper living = null;
			int livingId = 0;
			if (kind == BonusItem.BONUS_SWORD) {
				sim._hasBottomWall = true;
				while (ticks < 101)
					tick();
				living = sim.getCreepers()[0];
				assertTrue(living.getCurrentState() != Creeper.STATE_DEATH);
				livingId = living.ID;
			}
			if (kind == BonusItem.BONUS_TNT) {
				// TNT falls only from a killed monster
				events.clearEvents();
				sim.generateBonusObjectForMob(0, 19, events);
				assertEquals(13, created(2).addParam);
				untilRemoved(created(2).objectId, 5);
			} else {
				dropBonus(kind);
			}
			String what = "bonus kind " + kind;
			if (batStatus[kind] >= 0) {
				assertEquals(what, batStatus[kind], bat.getCurrentStatus());
				ChangeBatStatusEvent told = seen(ChangeBatStatusEvent.class).get(0);
				assertEquals(what, batStatus[kind], told.newStatus);
				assertEquals(what, bat.ID, told.batObjectId);
			}
			Ball ball = (Ball) sim.getGameObjectById(0);
			switch (kind) {
			case BonusItem.BONUS_GROW_BAT:
				assertEquals(6.0f, bat.getHalfWidth(), 0f);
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
				assertEquals(6, sim.getBallCounter());
				break;
			case BonusItem.BONUS_SWORD:
				assertTrue(stateChange(livingId, Creeper.STATE_DEATH));
				assertEquals(Creeper.STATE_DEATH, living.getCurrentState());
				break;
			case BonusItem.BONUS_BOW:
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
			int ms = (ticks - 1) * 50;
			if (ballOff == 0 && ball.getBallStatus() == Ball.STATUS_NORMAL)
				ballOff = ms;
			for (ChangeBatStatusEvent e : seen(ChangeBatStatusEvent.class)) {
				assertEquals(0, e.newStatus);
				batOff = ms;
			}
			if (!seen(EnableDisableWallsEvent.class).isEmpty()) {
				assertFalse(seen(EnableDisableWallsEvent.class).get(0).enable);
				wallsOff = ms;
			}
		}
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
		for (int x = 0; x < 16; x++)
			for (int z = 0; z < 16; z++)
				bricks[x][1][z] = (byte) ((x / 2 + z / 2) % 2);
		start(1, bricks);
		sim._hasBottomWall = true;
		while (created(3) == null)
			tick();
		assertEquals(Globals.MIN_MONSTER_GENERATION_DELAY / 50, ticks);
		int id = created(3).objectId;
		sim.getGameObjectById(0).setPosition(0, 0);
		tick();
		assertTrue(stateChange(id, Creeper.STATE_DEATH));
		assertEquals(Globals.MONSTER_SCORE_VALUE, seen(ScoreChangeEvent.class).get(0).amount);
		assertEquals(BonusItem.BONUS_TNT, created(2).addParam);

		boolean turned = false, walked = false, jumped = false, landed = false;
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
}
