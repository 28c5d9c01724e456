/*
 * Checks the whole single-player start: the game activity loads, waits for a tap, runs after a
 * centre tap, and the ball, object 0 in the client's field, moves over 20 frames.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	@Test
	public void singlePlayerStartsAndTheBallRuns()
	{
		GameHost host = new GameHost(Robolectric.buildActivity(CraftBreakerActivity.class).setup().get());
		host.untilState(GameHost.STATE_WAIT_FOR_START_CLICK, 500);
		host.tap(400, 240);
		host.untilState(GameHost.STATE_RUNNING, 200);
		host.frames(5);
		// Copied into a new point so the check holds whether or not getPosition hands back the
		// object's own stored point.
		PointF before = new PointF(host.playfield().getObjectById(0).getPosition().x, host.playfield().getObjectById(0).getPosition().y);
		host.frames(20);
		PointF after = host.playfield().getObjectById(0).getPosition();
		assertEquals(GameHost.STATE_RUNNING, host.state());
		assertNotEquals(before, after);
	}
}
