package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Виртуальный джойстик, позволяющий проанализировать действия пользователя по рулению.
 */
public class VirtualJoystick {
	/**
	 * Id указателя, который выполняет руление.
	 */
	private int _pointerId = -1;
	
	/**
	 * Точка первого нажатия указателя.
	 */
	private PointF _startPoint = new PointF();
	
	/**
	 * Множитель для пересчета экранных координат в игровые.
	 */
	private float _movementScale;
	
	/**
	 * Вычисленный вектор перемещения указателя относительно стартовой точки.
	 */
	private PointF _inclination = new PointF();

	/**
	 * Scale 1 keeps the inclination in screen pixels until a caller sets another factor.
	 */
	public VirtualJoystick() {
		setMovementScale(1);
	}
	
	/**
	 * Обработать сообщение от касания к экрану.
	 */
	public void processMotionEvent(MotionEvent event) {
		// getActionMasked strips the pointer index bits; the plain action is used only if that
		// call throws.
		int action;
		try {
			action = event.getActionMasked();
		} catch (Throwable e) {
			action = event.getAction();
		}
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting the steering pointer resets the inclination to zero; lifting any other
			// pointer just refreshes it.
			if (event.getPointerId(event.getActionIndex()) == _pointerId) {
				_pointerId = -1;
				this._inclination.set(0, 0);
			} else {
				moveAction(event);
			}
			break;
		
		case MotionEvent.ACTION_CANCEL:
			// A gesture the system cancels ends the steering as a lift would.
			_pointerId = -1;
			this._inclination.set(0, 0);
			break;
		
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:{
			// Only the first pointer down becomes the steering pointer; later touches are ignored
			// for steering.
			if (_pointerId == -1) {
				makeStartPoint(event);
			} else {
				moveAction(event);
			}
			break;
			}
		case MotionEvent.ACTION_MOVE:
			moveAction(event);
			break;
		}
	}

	/**
	 * Events that do not contain the steering pointer leave the inclination unchanged.
	 */
	private void moveAction(MotionEvent event) {
		boolean found = false;
		int i;
		for (i = 0;i < event.getPointerCount(); i++) {
			if (event.getPointerId(i) == _pointerId) {
				found = true;
				break;
			}
		}
		if (!found)
			return;
		calculateInclination(event.getX(i), event.getY(i));
	}

	private void calculateInclination(float x, float y) {
		this._inclination.x = (x - this._startPoint.x) * _movementScale;
		this._inclination.y = (y - this._startPoint.y) * _movementScale;
	}

	private void makeStartPoint(MotionEvent event) {
		int index = event.getActionIndex();
		this._pointerId = event.getPointerId(index);
		_startPoint.set(event.getX(index), event.getY(index));
	}

	public float getMovementScale() {
		return _movementScale;
	}

	public void setMovementScale(float movementScale) {
		_movementScale = movementScale;
	}

	/**
	 * Returns the live object, so callers see later updates and can change it.
	 */
	public PointF getInclination() {
		return _inclination;
	}
	
	public int getPointnerId() {
		return _pointerId;
	}
}
