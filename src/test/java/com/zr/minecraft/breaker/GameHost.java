package com.zr.minecraft.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: plays the GL thread's renderer calls and the player's taps on a
 * CraftBreakerActivity running under Robolectric, and reads its state back.
 */
public class GameHost
{
	/**
	 * Compared with the activity's _currentGameState, so these values must keep its numbering.
	 */
	public static final int STATE_RUNNING = 4;
	public static final int STATE_GAME_OVER = 6;
	public static final int STATE_WAIT_FOR_START_CLICK = 7;

	public final CraftBreakerActivity activity;

	public GameHost(CraftBreakerActivity activity)
	{
		this.activity = activity;
		// An 800 x 480 surface, so a tap at (400, 240) lands in its centre.
		activity.onSurfaceChanged(null, 800, 480);
	}

	/** One frame: the main looper runs what was posted, time goes on by 16 ms, the frame is drawn. */
	public void frame()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		try {
			// A little real time lets other threads see the clock that just moved before the frame
			// is drawn.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		activity.onDrawFrame(null);
	}

	public void frames(int count)
	{
		for (int i = 0; i < count; i++)
			frame();
	}

	/** Plays frames until the condition holds; fails after the given number of frames. */
	public static void until(BooleanSupplier condition, int maxFrames, GameHost... hosts)
	{
		// The condition is checked before each round of frames, so no frame is played if it
		// already holds.
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean())
				return;
			for (GameHost host : hosts)
				host.frame();
		}
		// One last check after the final frame before failing.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not reached in " + maxFrames + " frames");
	}

	public void untilState(int state, int maxFrames)
	{
		until(() -> state() == state, maxFrames, this);
	}

	public int state()
	{
		return (Integer)field(activity, "_currentGameState");
	}

	public void tap(float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point, 50 ms apart in event time.
		activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	public PlayfieldSimulatorClientSide playfield()
	{
		return (PlayfieldSimulatorClientSide)field(activity, "_playfieldSim");
	}

	public static Object field(Object owner, String name)
	{
		try {
			Class<?> c = owner.getClass();
			// getDeclaredField sees only the class's own fields, so the search goes up through the
			// superclasses. When none has the field, the error is wrapped in a RuntimeException.
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null)
						throw e;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void finish(Activity activity)
	{
		activity.finish();
		// Runs the lifecycle calls that finishing posts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
