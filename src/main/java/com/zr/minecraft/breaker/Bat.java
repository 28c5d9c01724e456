/*
 * A paddle that slides along one edge of the playfield, with its orientation deciding the axis and
 * direction of travel. moveWithOffset places the bat at a stored base position plus an offset,
 * while move adds the offset scaled by the bat speed to the current position. Both first apply the
 * active status (freeze, faster, inverted, slower), then clamp the bat inside the simulator's
 * playfield using _halfWidth along the movement axis. Both then add a PositionChangeEvent to the
 * collector. Setting the status also resizes the bat: wide doubles the base half width, and any
 * other status restores it and clears the arrow count.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;

import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.server.EventCollector;

public class Bat extends BaseGameObject {
    public static final int ORIENTATION_BOTTOM = 0;
    public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_TOP = 2;
    public static final int ORIENTATION_RIGHT = 3;
    public static final int ORIENTATION_UNASSIGNED = -1;
    
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_WIDE = 1;
    public static final int STATUS_INC_SPEED = 2;
    public static final int STATUS_INVERSE_CONTROL = 3;
    public static final int STATUS_SLOW_SPEED = 4;
    public static final int STATUS_STICKY = 5;
    public static final int STATUS_FREEZED_BAT = 6;
    public static final int STATUS_GOT_AXE = 7;
    public static final int STATUS_GOT_BOW = 8;
    public static final int STATUS_KILLED = 9;
    public static final int STATUS_GOT_TNT = 10;
    
    public static final float SPEED_STATUS_MULTIPLIER = 3f;
    
    /**
     * Anchor for moveWithOffset, filled by storeOffset or setBasePosition.
     */
    private PointF _basePos;
    private PointF _offsetPos;
    
    private int _orientation;
    /**
     * Half width captured at creation, so setCurrentStatus can restore it after the wide status;
     * setHalfWidth does not update it.
     */
    private float _baseHalfWidth;
    
    private float _batSpeed;
    private int _currentStatus;
    private int _statusTimeLeast;
    private boolean _hasAttachedSticky;
    
    private int _battleModeScore;
    private int _arrowCount;
    
    public Bat(int objectId, float width, float height) {
        super(objectId);
        
        create(width / 2, height / 2);
        // This constructor leaves _orientation at 0, which is ORIENTATION_BOTTOM.
        ID = objectId;
    }
    
    public Bat(int objectId, float width, float height, int orientation) {
        super(objectId);
        
        create(width / 2, height / 2);
        _orientation = orientation;
    }
    
    private void create(float halfWidth, float halfHeight) {
        _serverPos = new PointF();
        _pos = new PointF();
        _previousPos = new PointF();
        
        _basePos = new PointF();
        _offsetPos = new PointF();
        
        _halfWidth = halfWidth;
        _halfHeight = halfHeight;
        
        // With speed 0, move() leaves the position unchanged until setBatSpeed is called;
        // moveWithOffset does not use the speed.
        setBatSpeed(0);
        _baseHalfWidth = halfWidth;
        _hasAttachedSticky = false;
    }
    
    public void setOrientation(int orientation) {
        _orientation = orientation;
    }

    public float getHalfWidth() {
        return _halfWidth;
    }

    public void setHalfWidth(float halfWidth) {
        _halfWidth = halfWidth;
    }

    public float getHalfHeight() {
        return _halfHeight;
    }

    public void setHalfHeight(float halfHeight) {
        _halfHeight = halfHeight;
    }
    
    /**
     * Later moveWithOffset calls are measured from the position the bat had at this call.
     */
    public void storeOffset() {
        _basePos.set(_pos.x, _pos.y);
    }

    public void moveWithOffset(float offset, EventCollector collector, PlayfieldSimulator simulator) {
        // A frozen bat returns before any movement or event. Slow speed divides the offset by 3
        // and, being the last case, needs no break.
        switch (_currentStatus) {
            case STATUS_FREEZED_BAT:
                return;
            
            case STATUS_INC_SPEED:
                offset *= SPEED_STATUS_MULTIPLIER;
                break;
            case STATUS_INVERSE_CONTROL:
                offset = -offset;
                break;
            case STATUS_SLOW_SPEED:
                offset /= 3f;
        }
        
        // Top and right negate the offset, so the same input runs the opposite way along the axis:
        // offset 10 from base x 100 gives x 110 at the bottom and 90 at the top. Only one
        // coordinate is changed.
        switch (_orientation) {
        case ORIENTATION_BOTTOM:
            _offsetPos.set(offset, 0);      
            _pos.x = _basePos.x + _offsetPos.x;
            break;
        case ORIENTATION_LEFT:
            _offsetPos.set(0, offset);      
            _pos.y = _basePos.y + _offsetPos.y;
            break;
        case ORIENTATION_TOP:
            _offsetPos.set(-offset, 0);         
            _pos.x = _basePos.x + _offsetPos.x;
            break;
        case ORIENTATION_RIGHT:
            _offsetPos.set(0, -offset);         
            _pos.y = _basePos.y + _offsetPos.y;
            break;
        }
        
        // we need to make sure that the bat is not moved outside the playfield
        
        if (_orientation == ORIENTATION_BOTTOM || _orientation == ORIENTATION_TOP) {
            // Keeps the bat's edge inside the field: with right at 480 and half width 40, x is
            // capped at 440.
            if (_pos.x > simulator._playfieldSize.right - _halfWidth) {
                _pos.x = simulator._playfieldSize.right - _halfWidth;
            } 
            if (_pos.x < simulator._playfieldSize.left + _halfWidth) {
                _pos.x = simulator._playfieldSize.left + _halfWidth;
            }
        } else {
            // Vertical bats are clamped with _halfWidth too, so the half width always measures the
            // extent along the movement axis.
            if (_pos.y < simulator._playfieldSize.top + _halfWidth) {
                _pos.y = simulator._playfieldSize.top + _halfWidth;
            }
            if (_pos.y > simulator._playfieldSize.bottom - _halfWidth) {
                _pos.y = simulator._playfieldSize.bottom - _halfWidth;
            }
        }
        
        // fire a position change event
        PositionChangeEvent evt = new PositionChangeEvent();
        evt.objectId = (short) ID;
        evt.posX = _pos.x;
        evt.posY = _pos.y;
        collector.addEvent(evt);
    }
    
    /**
     * offset is an int, so the compound assignments below truncate back to int. With slow speed, 5
     * becomes 1 and 1 becomes 0.
     */
    public void move(int offset, EventCollector collector, PlayfieldSimulator simulator) {
        switch (_currentStatus) {
            case STATUS_FREEZED_BAT:
                return;
            
            case STATUS_INC_SPEED:
                offset *= SPEED_STATUS_MULTIPLIER;
                break;
            case STATUS_INVERSE_CONTROL:
                offset = -offset;
                break;
            case STATUS_SLOW_SPEED:
                offset /= 3f;
        }
        
        switch (_orientation) {
        case ORIENTATION_BOTTOM:
            // The step is offset times speed; for example, offset 2 at speed 1.5 moves 3 units.
            _pos.x += offset * _batSpeed;
            break;
        case ORIENTATION_LEFT:
            _pos.y += offset * _batSpeed;
            break;
        case ORIENTATION_TOP:
            _pos.x -= offset * _batSpeed;
            break;
        case ORIENTATION_RIGHT:
            _pos.y -= offset * _batSpeed;
            break;
        }
        
        // we need to make sure that the bat is not moved outside the playfield
        
        if (_orientation == ORIENTATION_BOTTOM || _orientation == ORIENTATION_TOP) {
            if (_pos.x > simulator._playfieldSize.right - _halfWidth) {
                _pos.x = simulator._playfieldSize.right - _halfWidth;
            } 
            if (_pos.x < simulator._playfieldSize.left + _halfWidth) {
                _pos.x = simulator._playfieldSize.left + _halfWidth;
            }
        } else {
            if (_pos.y < simulator._playfieldSize.top + _halfWidth) {
                _pos.y = simulator._playfieldSize.top + _halfWidth;
            }
            if (_pos.y > simulator._playfieldSize.bottom - _halfWidth) {
                _pos.y = simulator._playfieldSize.bottom - _halfWidth;
            }   
        }
        
        // fire a position change event
        PositionChangeEvent evt = new PositionChangeEvent();
        evt.objectId = (short) ID;
        evt.posX = _pos.x;
        evt.posY = _pos.y;
        collector.addEvent(evt);
    }
    
    public int getOrientation() {
        return _orientation;
    }
    
    public void setBasePosition(float x, float y) {
        _basePos.set(x, y);
    }

    public float getBatSpeed() {
        return _batSpeed;
    }

    public void setBatSpeed(float batSpeed) {
        _batSpeed = batSpeed;
    }

    public int getCurrentStatus() {
        return _currentStatus;
    }

    public void setCurrentStatus(int status) {
        // Re-setting the same status returns early, so the width and arrow count are kept.
        if (_currentStatus == status)
            return;
        
        _currentStatus = status;
        if (_currentStatus == STATUS_WIDE) {
            // The width is doubled from the base value, not the current one, so it cannot grow
            // past twice the base.
            _halfWidth = _baseHalfWidth * 2;
        } else {
            // Every status other than wide, including STATUS_GOT_BOW, zeroes the arrow count, so a
            // count set before the status change is lost.
            _halfWidth = _baseHalfWidth;
            _arrowCount = 0;
        }
    }

    public int getStatusTimeLeast() {
        return _statusTimeLeast;
    }

    public void setStatusTimeLeast(int statusTimeLeast) {
        _statusTimeLeast = statusTimeLeast;
    }

    public boolean getHasAttachedSticky() {
        return _hasAttachedSticky;
    }

    public void setHasAttachedSticky(boolean hasAttachedSticky) {
        _hasAttachedSticky = hasAttachedSticky;
    }

    public int getBattleModeScore() {
        return _battleModeScore;
    }

    public void setBattleModeScore(int battleModeScore) {
        _battleModeScore = battleModeScore;
    }

    public int getArrowCount() {
        return _arrowCount;
    }

    public void setArrowCount(int arrowCount) {
        _arrowCount = arrowCount;
    }
}
