/*
 * Extends the plane-based game object with a height value and a Y-axis rotation. setPosition and
 * setServerPos take 3D coordinates, store x and z in the inherited 2D position, and keep y in the
 * separate height fields. setServerPos also copies the current position and height into the
 * previous values. makeServerParametersCurrent copies the server height into the current height
 * after the superclass step. Rotation is held on a jPCT dummy object, and callers read its matrix
 * through getRotationMatrix.
 */
package com.zr.minecraft.breaker;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;

public class BaseGameObject3D extends BaseGameObject {
    protected float _heightPos;
    protected float _previousHeightPos;
    protected float _serverHeightPos;
    protected float _rotationAngleY;
    protected Object3D _dummyObj;
    
    private boolean _hasServerRotationValid;
    
    public BaseGameObject3D(int objectId) {
        super(objectId);
        
        ID = objectId;
        _dummyObj = Object3D.createDummyObj();
    }
    
    @Override
    public void makeServerParametersCurrent() {
        super.makeServerParametersCurrent();
        _heightPos = _serverHeightPos;
    }
    
    public void setPosition(float x, float y, float z) {
        _pos.x = x;
        // 3D z becomes the plane's y and 3D y becomes height, so setPosition(1, 5, 2) gives _pos
        // (1, 2) and height 5.
        _pos.y = z;
        _heightPos = y;
    }
    
    public void setServerPos(float x, float y, float z) {
        _serverPos.set(x, z);
        _serverHeightPos = y;
        // The current position and height are copied into the previous fields; the current
        // position itself is not changed here.
        _previousPos.set(_pos);
        _previousHeightPos = _heightPos;
        _hasValidServerValues = true;
    }
    
    @Override
    public void setLastServerUpdateTick(int tick) {
        _lastServerUpdateTick = tick;
    }
    
    @Override
    public boolean isCollision(BaseGameObject obj) {
        // Axis-aligned box overlap on the plane only, and height is ignored; boxes whose edges
        // just touch still count as colliding, because the tests use strict comparisons.
        if (_pos.x + _halfWidth < obj._pos.x - obj._halfWidth || 
            _pos.x - _halfWidth > obj._pos.x + obj._halfWidth || 
            _pos.y + _halfHeight < obj._pos.y - obj._halfHeight || 
            _pos.y - _halfHeight > obj._pos.y + obj._halfHeight)
            return false;
        else
            return true;
    }
    
    public Matrix getRotationMatrix() {
        return _dummyObj.getRotationMatrix();
    }
    
    public void rotateY(float angle) {
        // Clearing first makes the angle absolute rather than added to the previous rotation.
        _dummyObj.clearRotation();
        _dummyObj.rotateY(angle);
        _rotationAngleY = angle;
    }
    
    public void clearRotation() {
        _dummyObj.clearRotation();
        _rotationAngleY = 0;
    }

    public float getHeightPos() {
        return _heightPos;
    }
    
    public float getPreviousHeightPos() {
        return _previousHeightPos;
    }
    
    public float getServerHeightPos() {
        return _serverHeightPos;
    }

    public float getRotationAngleY() {
        return _rotationAngleY;
    }

    public void setRotationAngleY(float angleY) {
        // Only the stored angle changes; the dummy object's rotation matrix is left as it was.
        _rotationAngleY = angleY;
    }

    public void setHeightPos(float heightPos) {
        _heightPos = heightPos;
    }
    
    public boolean isServerRotationValid() {
        return _hasServerRotationValid;
    }
    
    public void setServerRotationValid(boolean isServerRotationValid) {
        _hasServerRotationValid = isServerRotationValid;
    }
}
