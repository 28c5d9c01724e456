/*
 * Positions a jPCT camera on an arc around a look-at point and keeps it aimed there. The arc is
 * fixed by a vertical and a horizontal radius and an angle; `moveByAngle` keeps the angle within a
 * min/max range, while `setCurrentAngle` does not. An orientation constant chooses which side of
 * the point the camera sits on. Changing the radii, orientation or look-at point does not move the
 * camera: the position is recomputed only by `moveByAngle` or `setCurrentAngle`.
 */
package com.zr.minecraft.breaker;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

public class PlayerCamera extends Camera {
	public static final int ORIENTATION_BOTTOM = 0;
	public static final int ORIENTATION_LEFT = 1;
	public static final int ORIENTATION_TOP = 2;
	public static final int ORIENTATION_RIGHT = 3;
	
	/**
	 * Holds one of the `ORIENTATION_*` constants; any other value makes `setAtPosition` put the
	 * camera at the origin.
	 */
	private int _orientation;
	private float _hRadius;
	private float _vRadius;
	private float _minAngle;
	private float _currentAngle;
	private float _maxAngle;
	
	private SimpleVector _lookAtVector;
	
	public PlayerCamera (int orientation, float hRadius, float vRadius) {
		_orientation = orientation;
		_hRadius = hRadius;
		_vRadius = vRadius;
		
		// The angle is in radians, since it is passed straight to `Math.sin` and `Math.cos`.
		_minAngle = 0.1f;
		_currentAngle = 0.1f;
		_maxAngle = 1.4707963f;
		
		_lookAtVector = new SimpleVector();
	}
	
	/**
	 * Adds `diff`, clamps the result to [_minAngle, _maxAngle], then repositions the camera. For
	 * example, at 1.4 a diff of 0.2 gives 1.6, which is clamped to 1.4707963 with the default
	 * limits.
	 */
	public void moveByAngle(float diff) {
		_currentAngle += diff;
		if (_currentAngle > _maxAngle) {
			_currentAngle = _maxAngle;
		}
		if (_currentAngle < _minAngle) {
			_currentAngle = _minAngle;
		}
		setAtPosition();
	}
	
	/**
	 * Sets the angle without clamping, so values outside the min/max range are accepted as given.
	 */
	public void setCurrentAngle(float value) {
		_currentAngle = value;
		setAtPosition();
	}
	
	/**
	 * The vertical offset is -vRadius·sin(angle) and the horizontal offset along the chosen axis
	 * is ±hRadius·cos(angle). With hRadius 40, vRadius 30 and angle 0.1, BOTTOM gives y ≈ -3.0 and
	 * z ≈ 39.8.
	 */
	private void setAtPosition() {
		float posX;
		float posY;
		float posZ;
		
		// Only the sign and axis of the horizontal offset change: BOTTOM uses +Z, TOP uses -Z,
		// RIGHT uses +X and LEFT uses -X.
		switch (_orientation) {
		case ORIENTATION_BOTTOM:
			posX = 0;
			posY = -_vRadius * (float)Math.sin(_currentAngle);
			posZ = _hRadius * (float)Math.cos(_currentAngle);
			break;

		case ORIENTATION_LEFT:
			posX = -_hRadius * (float)Math.cos(_currentAngle);
			posY = -_vRadius * (float)Math.sin(_currentAngle);
			posZ = 0;
			break;

		case ORIENTATION_RIGHT:
			posX = _hRadius * (float)Math.cos(_currentAngle);
			posY = -_vRadius * (float)Math.sin(_currentAngle);
			posZ = 0;
			break;

		case ORIENTATION_TOP:
			posX = 0;
			posY = -_vRadius * (float)Math.sin(_currentAngle);
			posZ = -_hRadius * (float)Math.cos(_currentAngle);
			break;
		
		default:
			posX = 0;
			posY = 0;
			posZ = 0;
			break;
		}
		this.setPosition(posX, posY, posZ);
		// Re-aims after every move. The look-at vector starts at the zero vector.
		this.lookAt(_lookAtVector);
	}	

	public int getOrientation() {
		return _orientation;
	}
	/**
	 * Does not reposition the camera; the new orientation takes effect on the next angle change.
	 */
	public void setOrientation(int orientation) {
		_orientation = orientation;
	}
	public float getHorizontalRadius() {
		return _hRadius;
	}
	public void setHorizontalRadius(float radius) {
		_hRadius = radius;		
	}
	public float getVerticalRadius() {
		return _vRadius;
	}
	public void setVerticalRadius(float radius) {
		_vRadius = radius;
	}
	public float getMinAngle() {
		return _minAngle;
	}
	public void setMinAngle(float minAngle) {
		_minAngle = minAngle;
	}
	public float getMaxAngle() {
		return _maxAngle;
	}
	public void setMaxAngle(float maxAngle) {
		_maxAngle = maxAngle;
	}
	/**
	 * Returns the camera's own vector, so changes made through it alter the point used by the next
	 * `setAtPosition`.
	 */
	public SimpleVector getLookAtVector() {
		return _lookAtVector;
	}
	/**
	 * Copies into the existing vector rather than keeping the caller's instance.
	 */
	public void setLookAtVector(SimpleVector value) {
		_lookAtVector.set(value);
	}
	public void setLookAtVector(float x, float y, float z) {
		_lookAtVector.set(x, y, z);
	}
	
}
