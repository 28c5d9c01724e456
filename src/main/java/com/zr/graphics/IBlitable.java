package com.zr.graphics;

import com.threed.jpct.FrameBuffer;

/**
 * Something drawn straight into the frame buffer once a frame.
 */
public interface IBlitable
{
	/**
	 * Called once a frame with the frame buffer the image is drawn into.
	 */
	void blit(FrameBuffer fb);
}
