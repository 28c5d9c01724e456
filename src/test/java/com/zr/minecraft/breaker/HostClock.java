package com.zr.minecraft.breaker;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: Robolectric's paused clock, which the tests move on frame by frame. A thread
 * other than the main one that sleeps waits until the clock has moved on that far, as it would on
 * a device, instead of moving the clock itself.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock
{
	@Implementation
	protected static void sleep(long millis)
	{
		// On the main thread, Robolectric's sleep is used, which moves the paused clock itself.
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		// Other threads poll every real millisecond until the tests have moved the clock past the
		// wake time.
		long wakeTime = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < wakeTime) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and gives up the wait.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
