/*
 * Flags recording which of a box's six faces are visible.
 */
package com.zr.minecraft.breaker;

public class BoxVisibility {
    public boolean left;
    public boolean top;
    public boolean right;
    public boolean bottom;
    public boolean front;
    public boolean back;
}
