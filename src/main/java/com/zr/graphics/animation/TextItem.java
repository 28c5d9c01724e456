package com.zr.graphics.animation;

import com.zr.graphics.BlitableSprite;

/**
 * One line of text of a ColumnTextDisplay with its sprite and animation.
 */
public class TextItem
{
	public BlitableSprite sprite;
	public int height;
	public int textHeight;
	public String text;
	public AnimationController animController;
	public AnimationSequence animSequence;
}
