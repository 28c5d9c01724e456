/*
 * Runs the same steps on a playfield from the first level, once in normal and once in battle mode,
 * and checks where they differ. A bonus item on the bottom bat adds a ball and sends an
 * IncreaseLivesEvent only in normal mode. Hitting the last counted brick ends the level only in
 * normal mode. In both modes a ball lost at the bottom scores for the top bat.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.IncreaseLivesEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The server's playfield in battle against the normal game: the extra ball bonus and the last brick. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest
{
	private final EventCollector _events = new EventCollector();

	private static PlayfieldSimulator playfield(int gameMode)
	{
		PlayfieldSimulator sim = new PlayfieldSimulator(2, 3.0f, gameMode);
		sim.createFromLevelDescriptor(new LevelRepository(RuntimeEnvironment.getApplication()).getLevelDescriptor(0));
		// Two balls, so a third one from the bonus shows in getBallCounter.
		sim.setBallCounter(2);
		sim.start();
		return sim;
	}

	private long count(Class<? extends GameEvent> type)
	{
		return Arrays.stream(_events.getCollectedEvents()).filter(type::isInstance).count();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void inBattleNoBonusAddsABallAndTheLastBrickEndsNoLevel()
	{
		for (int mode : new int[] { PlayfieldSimulator.PLAYFIELD_GAMEMODE_NORMAL, PlayfieldSimulator.PLAYFIELD_GAMEMODE_BATTLE }) {
			boolean battle = mode == PlayfieldSimulator.PLAYFIELD_GAMEMODE_BATTLE;
			PlayfieldSimulator sim = playfield(mode);
			// The collector is a field shared by both passes, so it is emptied for each mode.
			_events.clearEvents();
			PointF bat = sim.getPlayerObjectByOrientation(0).getPosition();
			BonusItem extraBall = new BonusItem(99, 1.6f, 1.6f, 9);
			extraBall.setPosition(bat.x, bat.y);
			((List<BonusItem>)GameHost.field(sim, "_bonuses")).add(extraBall);
			sim.simulate(50, _events);
			assertEquals(battle ? 2 : 3, sim.getBallCounter());
			assertEquals(battle ? 0 : 1, count(IncreaseLivesEvent.class));

			byte[][][] bricks = sim.getBrickData();
			int x = 0, z = 0;
			// Scans layer 0 along z first, then x. If [0][0][0] and [0][0][1] are empty and
			// [0][0][2] is destructible, the loop stops at x 0, z 2. The level must hold such a
			// brick, or the index runs past the array.
			while (bricks[x][0][z] == 0 || bricks[x][0][z] == PlayfieldSimulator.BRICK_UNDESTRUCTIBLE)
				if (++z == bricks[0][0].length) {
					z = 0;
					x++;
				}
			// With the count at 1, this collision destroys the level's last brick.
			setInt(sim, "_levelBrickCount", 1);
			sim.processBrickCollision(x, z, _events, true);
			assertEquals(battle ? PlayfieldSimulator.STATE_SIMULATING : PlayfieldSimulator.STATE_LEVEL_END, sim.getCurrentState());

			// a ball lost on the bottom edge is a point for the top bat
			sim.processBallLost(0, _events);
			assertEquals(0, sim.getPlayerObjectByOrientation(0).getBattleModeScore());
			assertEquals(1, sim.getPlayerObjectByOrientation(2).getBattleModeScore());
		}
	}

	/**
	 * Writes a private int field. A reflection failure becomes an unchecked exception, so the test
	 * fails on it.
	 */
	private static void setInt(Object owner, String name, int value)
	{
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
