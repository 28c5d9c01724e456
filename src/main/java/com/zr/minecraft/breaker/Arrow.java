/*
 * Simulates one arrow flying in a fixed axis direction across the playfield and reports what it
 * does through the event collector. Each execute call moves the arrow by speed times elapsed time.
 * It then checks in order: leaving the playfield bounds, hitting a live creeper, and hitting a bat
 * other than the one that fired it. Each of these outcomes ends the tick early and emits a removal
 * event. Only an arrow that survives all checks emits a position update. setMoveDirection and
 * setShotingBatId are expected to be called before the first execute, since the speed starts at
 * zero.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import com.zr.minecraft.breaker.messages.ChangeBatStatusEvent;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import java.util.Random;

public class Arrow extends BaseGameObject
{
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_INACTIVE = 1;

    public static final int MOVE_UP = 0;
    public static final int MOVE_DOWN = 1;
    public static final int MOVE_LEFT = 2;
    public static final int MOVE_RIGHT = 3;
    /**
     * Distance per unit of elapsed time; for example, 16 units of elapsed time move the arrow 16 *
     * 0.028 = 0.448.
     */
    public static final float MOVE_SPEED = 0.028f;

    private int _moveDirection;
    private int _state;
    private PointF _moveDirectionSpeed;
    /**
     * Shared by every arrow and seeded once when the class loads.
     */
    private static Random _rnd = new Random(SystemClock.elapsedRealtime());
    /**
     * Object id of the bat that fired this arrow, compared against hit bats so the shooter is not
     * killed by its own arrow.
     */
    private int _shotingBatId;

    public Arrow(int objectId, float x, float y)
    {
        super(objectId);

        // Half extents, so the collision box is 1 wide and 2 tall around _pos.
        _halfHeight = 1.f;
        _halfWidth = 0.5f;

        _moveDirectionSpeed = new PointF();
        _pos.set(x,y);
        _state = STATE_ACTIVE;
    }

    @Override
    public void execute(int timeSinceLastUpdate, PlayfieldSimulator playfieldSimulator, EventCollector eventCollector) {
        _pos.x += timeSinceLastUpdate * _moveDirectionSpeed.x;
        _pos.y += timeSinceLastUpdate * _moveDirectionSpeed.y;

        // check out of bounds
        final RectF playfieldSize = playfieldSimulator._playfieldSize;
        // Leaving through any edge emits a removal event and marks the arrow inactive.
        if (_pos.x < playfieldSize.left || _pos.x > playfieldSize.right || _pos.y < playfieldSize.top || _pos.y > playfieldSize.bottom) {
            // out of bounds
            eventCollector.addEvent(new RemoveObjectEvent(ID));
            _state = STATE_INACTIVE;
            return;
        }

        // check creepers collision
        Creeper[] creepers = playfieldSimulator.getCreepers();
        for (Creeper creeper:creepers) {
            // A creeper already in STATE_DEATH is skipped, so it cannot take the hit from another
            // arrow.
            if (creeper.getCurrentState() == Creeper.STATE_DEATH)
                continue;
            if (creeper.isCollision(this)) {
                // dead message
                eventCollector.addEvent(new ChangeObjectStateEvent(creeper.ID, Creeper.STATE_DEATH));
                // The creeper's object id becomes -1. Its respawn delay is drawn from
                // MIN_MONSTER_GENERATION_DELAY up to, but excluding, that minimum plus
                // MONSTER_GENERATION_RANDOMIZATION.
                creeper.setObjectId(-1);
                creeper.setCurrentState(Creeper.STATE_DEATH);
                creeper.setNextCreationTimeLeft(_rnd.nextInt(Globals.MONSTER_GENERATION_RANDOMIZATION) + Globals.MIN_MONSTER_GENERATION_DELAY);
                // remove arrow
                setState(STATE_INACTIVE);
                eventCollector.addEvent(new RemoveObjectEvent(ID));
                return;
            }
        }

        // check bat collision
        Bat[] bats = playfieldSimulator.getBats();
        // Creepers are checked before bats, and each hit returns at once, so an arrow hits at most
        // one target per tick.
        for (Bat bat :
                bats) {
            if (bat.isCollision(this)) {
                // A hit on the firing bat is ignored and the loop moves on to the remaining bats.
                if (bat.getObjectId() == _shotingBatId)
                    continue;
                bat.setCurrentStatus(Bat.STATUS_KILLED);
                final ChangeBatStatusEvent changeBatStatusEvent = new ChangeBatStatusEvent();
                changeBatStatusEvent.newStatus = Bat.STATUS_KILLED;
                changeBatStatusEvent.batObjectId = (short) bat.ID;
                eventCollector.addEvent(changeBatStatusEvent);

                setState(STATE_INACTIVE);
                eventCollector.addEvent(new RemoveObjectEvent(ID));

                return;
            }
        }

        // position changed
        eventCollector.addEvent(new PositionChangeEvent(getObjectId(), _pos.x, _pos.y));
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    public void setMoveDirection(int moveDirection) {
        _moveDirection = moveDirection;
        // Up is negative y and down is positive y. An unknown value leaves the previous speed
        // unchanged, which is zero for a new arrow.
        switch (moveDirection) {
            case MOVE_UP:
                _moveDirectionSpeed.set(0,-MOVE_SPEED);
                break;
            case MOVE_DOWN:
                _moveDirectionSpeed.set(0, MOVE_SPEED);
                break;
            case MOVE_LEFT:
                _moveDirectionSpeed.set(-MOVE_SPEED, 0);
                break;
            case MOVE_RIGHT:
                _moveDirectionSpeed.set(MOVE_SPEED, 0);
                break;
        }
    }

    public int getMoveDirection() {
        return _moveDirection;
    }

    public void setShotingBatId(int objectId) {
        _shotingBatId = objectId;
    }
}
