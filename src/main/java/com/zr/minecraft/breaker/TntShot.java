/*
 * A projectile that flies across the playfield and, on reaching an occupied brick cell, breaks a
 * block of bricks ahead of it, then turns itself inactive. The owner sets a direction with
 * setMoveDirectionSpeed and then calls execute once per step. Each execute call moves the shot and
 * reports its position through the collector while it flies. A hit is passed to the simulator's
 * processBrickCollision.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.server.EventCollector;

public class TntShot extends BaseGameObject {
	public static final int STATE_ACTIVE = 0;
	public static final int STATE_INACTIVE = 1;
	
	public static final float MOVE_SPEED = 0.028f; 
	
	private int _state;
	
	
	private PointF _moveDirectionSpeed;
	
	public TntShot(int objectId, float x, float y) {
		super(objectId);
		_halfWidth = 1.0f;
		_halfHeight = 1.0f;
		_moveDirectionSpeed = new PointF();
		_pos.set(x, y);
		
		this._state = STATE_ACTIVE;
	}
	
	@Override
	public void execute(int deltaTm, PlayfieldSimulator ctx, EventCollector collector) {
		byte[][][] map = ctx.getBrickData();
		// Speed is per unit of deltaTm: an x speed of 0.028 with a deltaTm of 50 moves the shot
		// 1.4.
		_pos.x += deltaTm * _moveDirectionSpeed.x;
		_pos.y += deltaTm * _moveDirectionSpeed.y;
		RectF vp = ctx._playfieldSize;
		
		// With no brick data the shot still moves, but no event is sent and its state is left
		// unchanged.
		if (map == null)
			return;
		if (_pos.x < vp.left || _pos.x > vp.right || _pos.y < vp.top || _pos.y > vp.bottom) {
			_state = STATE_INACTIVE;
			return;
		}
		
		float bw = ctx.getBoxSize();
		float ofsX = ctx.getBrickOffsetX();
		float ofsZ = ctx.getBrickOffsetZ();
		float xRel = _pos.x - ofsX;
		float zRel = _pos.y - ofsZ;
		
		// The cell index comes from the board offset and box size: with offset 0 and size 2, an x
		// of 5.3 gives column 2. Only layer 0 of the map is tested for a brick.
		int ix = (int)(xRel/bw);
		int iz = (int)(zRel/bw);

		// Снаряд еще не попал в кирпич - просто сообщаем новую позицию
		if (ix < 0 || ix >= ctx.getMapSizeX() || iz < 0 || iz >= ctx.getMapSizeZ() || map[ix][0][iz] == 0) {
			collector.addEvent(new PositionChangeEvent(this.getObjectId(), _pos.x, _pos.y));
			return;
		}
		
		// Попадание: разрушаем кирпичи вокруг точки попадания по направлению полета
		if (_moveDirectionSpeed.x > 0) {
			for (int j = ix; j <= ix + 1; j++)
				for (int k = iz - 1; k <= iz + 1; k++) {
					if (k < 0 || j < 0 || j >= ctx.getMapSizeX() || k >= ctx.getMapSizeZ())
						continue;
					ctx.processBrickCollision(j, k, collector, false);
				}
		}
		
		if (_moveDirectionSpeed.x < 0) {
			for (int j = ix - 1; j <= ix; j++)
				for (int k = iz - 1; k <= iz + 1; k++) {
					if (k < 0 || j < 0 || j >= ctx.getMapSizeX() || k >= ctx.getMapSizeZ())
						continue;
					ctx.processBrickCollision(j, k, collector, false);
				}
		}

		if (_moveDirectionSpeed.y < 0) {
			for (int k = iz - 1; k <= iz; k++)
				for (int j = ix - 1; j <= ix + 1; j++) {
					if (j < 0 || k < 0 || j >= ctx.getMapSizeX() || k >= ctx.getMapSizeZ())
						continue;
					ctx.processBrickCollision(j, k, collector, false);
				}
		}

		if (_moveDirectionSpeed.y > 0) {
			for (int k = iz; k <= iz + 1; k++)
				for (int j = ix - 1; j <= ix + 1; j++) {
					if (j < 0 || k < 0 || j >= ctx.getMapSizeX() || k >= ctx.getMapSizeZ())
						continue;
					ctx.processBrickCollision(j, k, collector, false);
					
				}
		}
		// Any hit ends the shot, even one at zero speed that broke nothing.
		_state = STATE_INACTIVE;
	}

	public int getState() {
		return _state;
	}
	
	public void setState(int state) {
		_state = state;
	}

	public void setMoveDirectionSpeed(float dx, float dy) {
		this._moveDirectionSpeed.set(dx, dy);
	}

}
