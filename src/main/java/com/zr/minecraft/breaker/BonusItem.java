package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A falling bonus pickup. Its type is one of the BONUS_ constants.
 */
public class BonusItem extends BaseGameObject {

    /**
     * Effect durations, indexed by bonus type, in milliseconds. A 0 means the
     * effect has no timer. The list covers types 0 to 11 only, so indexing it with BONUS_BOW or
     * BONUS_TNT throws.
     */
    public static final int[] STATUS_LEAST_TIMES = { 0,  // no bonus effects
                                                     8000,
                                                     5000,
                                                     8000,
                                                     6000,
                                                     0, // no timings for sticky bat
                                                     6000, // TODO: setup time for bonus - CRAZY_BALL,
                                                     3000, // TODO: setup time for bonus - freeze bat
                                                     23000, // TODO: setup time for bonus - walls
                                                     0, // no timings for increase heart
                                                     0, // no timings for add sword
                                                     0  // no timings for add axe
    };
    public static final int  BONUS_GROW_BAT = 0;
    public static final int  BONUS_INC_SPEED_BAT = 1;
    public static final int  BONUS_INC_SPEED_BALL = 2;
    public static final int  BONUS_INVERSE_CONTROL = 3;
    public static final int  BONUS_SLOW_BAT = 4;
    public static final int  BONUS_STICKY_BAT = 5;
    public static final int  BONUS_CRAZY_BALL = 6;
    public static final int  BONUS_FREEZE_BAT = 7;
    public static final int  BONUS_WALLS = 8;
    public static final int  BONUS_HEART = 9;
    public static final int  BONUS_SWORD = 10;
    public static final int  BONUS_AXE = 11;
    public static final int  BONUS_BOW = 12;

    public static final int BONUS_TNT = 13;

    private PointF  _moveDirection;
    private float  _moveSpeed;
    private int  _bonusType;

    public BonusItem(int id, float width, float height, int bonusType) {
        super(id);
        _halfWidth = width / 2.0f;
        _halfHeight = height / 2.0f;
        _moveDirection = new PointF();
        _bonusType = bonusType;
    }

    public int getBonusType() {
        return _bonusType;
    }

    public void setBonusType(int bonusType) {
        _bonusType = bonusType;
    }

    public void setMoveDirection(float x, float y) {
        _moveDirection.set(x, y);
    }

    public float getMoveSpeed() {
        return _moveSpeed;
    }

    public void setMoveSpeed(float speed) {
        _moveSpeed = speed;
    }

    /**
     * Displacement is timeDelta × speed × direction, so the direction is not normalized here. For
     * example, delta 16, speed 0.01 and direction (0,1) move the item 0.16 down.
     */
    public void move(int timeDelta) {
        _pos.x += timeDelta * _moveSpeed * _moveDirection.x;
        _pos.y += timeDelta * _moveSpeed * _moveDirection.y;
    }

    /**
     * An axis-aligned overlap test that treats touching edges as a collision.
     */
    public boolean isCollision(RectF rect) {
        if (_pos.x + _halfWidth < rect.left) { return false; }
        if (_pos.x - _halfWidth > rect.right) { return false; }
        if (_pos.y + _halfHeight < rect.top) { return false; }
        if (_pos.y - _halfHeight > rect.bottom) { return false; }
        return true;
    }
}
