package com.zr.minecraft.breaker;

import android.graphics.PointF;

import com.zr.graphics.animation.IAnimatedObject;
import com.zr.minecraft.breaker.server.EventCollector;

/**
 * Every game object should have server coordinates, to do proper
 * client<->server synchronization.
 *
 * It's also an animated object, that can be repainted.
 */
public abstract class BaseGameObject
{
    /** current unique object ID on playfield. */
    public int ID;

    protected IAnimatedObject _animatedObject;

    /* persistent values (client/serial mode).*/
    protected PointF _pos;
    protected PointF _previousPos;

    // valid server values - shows proper flag
    protected boolean _hasValidServerValues;
    // object last server update coord tick
    protected int _lastServerUpdateTick;

    // last known server position
    protected PointF _serverPos;

    protected float _halfWidth;
    protected float _halfHeight;

    public BaseGameObject(int id)
    {
        this.ID = id;
        _serverPos = new PointF();
        _pos = new PointF();
        _previousPos = new PointF();
    }

    public int getObjectId()
    {
        return ID;
    }

    public void setObjectId(int objectId)
    {
        ID = objectId;
    }

    public IAnimatedObject getAnimObj()
    {
        return _animatedObject;
    }

    public void setAnimObj(IAnimatedObject animObj)
    {
        this._animatedObject = animObj;
    }

    /**
     * Rewrites the coordinates, overwrites current local coordinates with
     * server values
     */
    public void makeServerParametersCurrent()
    {
        // rewrite params
        _pos.x = _serverPos.x;
        // Local position snaps to the last server value; the flag is cleared so the same update is
        // applied only once.
        _pos.y = _serverPos.y;

        _hasValidServerValues = false;
    }

    public PointF getPosition()
    {
        // Returns the live point, not a copy; changing it moves the object.
        return _pos;
    }

    public void setPosition(float x, float y)
    {
        this._pos.x = x;
        this._pos.y = y;
    }

    public void setServerPos(float posX, float posY)
    {
        _serverPos.set(posX, posY);
        // The pre-update local position is kept as the start point for smoothing toward the server
        // position.
        _previousPos.set(_pos);
        _hasValidServerValues = true;
    }

    public void setLastServerUpdateTick(int previousServerTick)
    {
        this._lastServerUpdateTick = previousServerTick;
    }

    public PointF getServerPos()
    {
        return _serverPos;
    }

    public PointF getPreviousPos()
    {
        return _previousPos;
    }

    public boolean isServerValuesValid()
    {
        return _hasValidServerValues;
    }

    public int getLastServerUpdateTick()
    {
        return _lastServerUpdateTick;
    }

    /**
     * Basic collision detection
     * @param updatedObject - object to compare with.
     * @return true if 2 bounding boxes of this object and parametized one has
     * overlapping area
     */
    public boolean isCollision(BaseGameObject updatedObject)
    {
        // simple collision calculation
        // todo add animated collision and callback support
        if (_pos.x + _halfWidth < updatedObject._pos.x - updatedObject._halfWidth ||
            _pos.x - _halfWidth > updatedObject._pos.x + updatedObject._halfWidth ||
            _pos.y + _halfHeight < updatedObject._pos.y - updatedObject._halfHeight ||
            _pos.y - _halfHeight > updatedObject._pos.y + updatedObject._halfHeight)
        {
            return false;
        }

        return true;
    }

    /**
     * One simulation step; objects that move by themselves override it.
     */
    public void execute(int timeSinceLastUpdate, PlayfieldSimulator playfieldSimulator, EventCollector eventCollector)
    {
    }
}
