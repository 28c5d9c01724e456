/*
 * Mutable per-particle state that the emitter writes and reads on each frame; the fields are
 * public for direct access.
 */
package com.zr.graphics.animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

public class Particle
{

	public Object3D _object;

	public int currentLifetime;

	public int maxLifetime;

	public float rotationAngle;

	public float rotationSpeed;
	
	public float scaleSpeed;
	
	public float speed;

	public Particle()
	{
		currentPosition = new SimpleVector();
		isDeath = false;
		moveDirection = new SimpleVector();
		// Matches the emitter's default start transparency; reset overwrites it with the
		// configured value.
		currentTransparency = 16;
		rotationAxis = new SimpleVector();
		currentScale = 1.0f;
		transparencySpeed = 0.0f;
	}

	public SimpleVector currentPosition;

	public boolean isDeath;

	public SimpleVector moveDirection;

	public float currentTransparency;

	public SimpleVector rotationAxis;

	public float currentScale;

	public float transparencySpeed;
}
