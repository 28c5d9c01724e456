package com.zr.graphics.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest
{
	private static KeyFrame position(int timestamp, float x)
	{
		// Three values per keyframe; only the first, x, is set, so the test reads only the x
		// translation.
		KeyFrame key = new KeyFrame(3);
		key.timestamp = timestamp;
		key.values[0] = x;
		key.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
		return key;
	}

	/** A looped sequence that is cleared keeps animating, and plays the keyframes added after the clear. */
	@Test
	public void loopedSequenceClearedAndRefilled()
	{
		AnimatedPropertiesObject obj = new AnimatedPropertiesObject(Object3D.createDummyObj());
		AnimationSequence sequence = new AnimationSequence();
		sequence.addPositionKeyFrame(position(0, 0));
		sequence.addPositionKeyFrame(position(1000, 10));
		obj.addSequence(sequence);
		obj.setAnimationSequence(0, true);
		obj.animate(250);

		// The sequence is cleared while it loops at 250 ms. The next 16 ms frame has no keyframes
		// to play and must not stop the object.
		sequence.clear();
		obj.animate(16);
		sequence.addPositionKeyFrame(position(0, 0));
		sequence.addPositionKeyFrame(position(1000, 20));
		obj.animate(500);
		// 10 is halfway from 0 to 20 at 500 of 1000 ms. The 266 ms before the refill do not count,
		// or x would be about 15.3 (766 ms) or 10.3 (516 ms).
		assertEquals(10, obj.getControlledObject().getTranslation().x, 0.001f);
	}

	/** A copy of an emitter that has played to its end plays its own explosion from the start. */
	@Test
	public void copyOfPlayedEmitter()
	{
		ExplosionParticleEmiter emitter = new ExplosionParticleEmiter(10, 1f, 0);
		emitter.prepareData();
		// 1600 ms plays the emitter to its end before it is copied.
		emitter.animate(1600);

		ExplosionParticleEmiter copy = emitter.referenceCopy();
		copy.prepareData();
		copy.animate(16);
		assertTrue(copy.isAnimationEnabled());
		SimpleVector moved = copy.getParticles()[0]._object.getTranslation();
		// Squared distance from the origin. A positive value means the first particle has moved.
		assertTrue(moved.x * moved.x + moved.y * moved.y + moved.z * moved.z > 0);
	}
}
