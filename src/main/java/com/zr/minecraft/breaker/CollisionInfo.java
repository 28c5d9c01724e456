/*
 * Plain mutable record of one collision: the grid coordinates of the hit box, a direction code
 * from the constants below, the overlap rectangle with its width, height and area, and the hit
 * box's own rectangle.
 */
package com.zr.minecraft.breaker;

import android.graphics.RectF;

public class CollisionInfo
{
    //	Colliding directions:
    public static final int COLLISION_VERTICAL      = 0;
    public static final int COLLISION_HORIZONTAL    = 1;
    public static final int COLLISION_BIDIRECTION   = 2;

    //	Box coordinates.
    public int boxX;
    public int boxY;
    
    //	The collision direction.
    public int collisionType;
    
    //	The collision rectangles.
    public RectF collisionRect;    
    public float collisionRectW;
    public float collisionRectH;    
    public float collisionArea;
    
    //	The collided box area.
    public RectF collidedBoxRect;
    
    //==============================================================================
    //	Constructors.
    //==============================================================================
       
    public CollisionInfo()
    {
        // Both rectangles are created here, so an instance never holds a null rectangle; their
        // sides start at zero.
        collidedBoxRect = new RectF();
        collisionRect = new RectF();
    }
}
