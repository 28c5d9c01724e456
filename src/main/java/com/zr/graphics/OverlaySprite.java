/*
 * Wraps a jPCT Overlay placed in a World as a 2D sprite with a click callback and frame animation.
 * The sprite keeps its own rectangle, and every change made through setPos, setPosition or
 * setScale pushes the new corners to the overlay. Visibility, transparency, rotation, depth and
 * texture are passed straight to the overlay. The constructor creates and binds an
 * AnimationController right away, and sequences added with addAnimationSequence are later chosen
 * by list index. createSprite and createScaledTexture build power-of-two textures from bitmaps in
 * the shared TextureManager, and the overlay uses them by name.
 */
package com.zr.graphics;

import android.graphics.Bitmap;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.Overlay;
import com.zr.graphics.animation.AnimationController;
import com.zr.graphics.animation.AnimationSequence;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.graphics.animation.IAnimationEventReceiver;

import java.util.ArrayList;

public class OverlaySprite implements IAnimatedObject
{
	public interface IOnButtonClick
	{
		public void onClickEvent(OverlaySprite sender);
	}

	private int					_id;
	private int					_left			= 0;
	private int					_bottom;
	private int					_right;
	private int					_top;
	private int					_width;
	private int					_height;
	private float				_baseWidth;
	private float				_baseHeight;
	private float				_scaleW;
	private float				_scaleH;
	private Overlay				_overlay;
	private boolean				_isVisible;
	private AnimationController	_animControl;
	/**
	 * Sequences are kept in the order they were added; index 0 is the first one, and
	 * setCurrentSequence and setAnimationSequence select by this index.
	 */
	private ArrayList<AnimationSequence> _animSequences;
	private IOnButtonClick _eventReceiver;

	/**
	 * The overlay receives only textureName, so createSprite registers the texture under that name
	 * before it calls this constructor.
	 */
	public OverlaySprite(int width, int height, String textureName, World world)
	{
		_left			= 0;
		_bottom			= height;
		_right			= width;
		_top			= 0;
		_width			= width;
		_height			= height;
		_baseWidth		= width;
		_baseHeight		= height;
		_scaleW			= 1.0f;
		_scaleH			= 1.0f;
		// The overlay covers (0,0)-(width,height) until setPos moves it.
		_overlay		= new Overlay(world, _left, _top, _right, _bottom, textureName);
		_isVisible		= true;
		_animSequences	= new ArrayList<AnimationSequence>();	
		// The controller is created here, so the animation methods work without
		// setAnimationController, which would replace it.
		_animControl	= new AnimationController();
		_animControl.setControlledObject(this);
	}

	public void setPos(int x, int y)
	{
		_left = x;
		_top = y;

		_right = _width + x;
		_bottom = _height + y;

		// Keeps the drawn overlay the same as the stored rectangle that isHit tests; otherwise the
		// image and the hit area would differ.
		_overlay.setNewCoordinates(_left, _top, _right, _bottom);
	}

	public void setTexture(String textureName)
	{
		_overlay.setTexture(textureName);
	}

	/**
	 * The sprite keeps only the texture name: a 100x50 bitmap gives a 128x64 texture, while the
	 * overlay spans 100x50 on screen.
	 */
	public static OverlaySprite createSprite(Bitmap bitmap, String textureName, World world)
	{
		int power2W = findClosestPowerOf2(bitmap.getWidth());
		int power2H = findClosestPowerOf2(bitmap.getHeight());

		Bitmap scaledB = Bitmap.createScaledBitmap(bitmap, power2W, power2H, true);
		Texture t = new Texture(scaledB, true);

		if (!TextureManager.getInstance().containsTexture(textureName))
			TextureManager.getInstance().addTexture(textureName, t);
		else
			TextureManager.getInstance().replaceTexture(textureName, t);

		return new OverlaySprite(bitmap.getWidth(), bitmap.getHeight(), textureName, world);
	}
	
	/**
	 * If the name is already registered, the stored texture is returned as it is and the bitmap is
	 * not used, whereas createSprite replaces an existing texture.
	 */
	public static Texture createScaledTexture(Bitmap bitmap, String textureName)
	{
		int power2W = findClosestPowerOf2(bitmap.getWidth());
		int power2H = findClosestPowerOf2(bitmap.getHeight());

		if (!TextureManager.getInstance().containsTexture(textureName))
		{
			Bitmap scaledB = Bitmap.createScaledBitmap(bitmap, power2W, power2H, true);
			Texture t = new Texture(scaledB, true);

			TextureManager.getInstance().addTexture(textureName, t);
			
			return t;
		}
		
		return TextureManager.getInstance().getTexture(textureName);
	}

	public void setTransparency(int transp)
	{
		_overlay.setTransparency(transp);
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	public int getLeft()
	{
		return _left;
	}

	public int getRight()
	{
		return _right;
	}

	public int getTop()
	{
		return _top;
	}

	public int getBottom()
	{
		return _bottom;
	}

	public void setPosition(float x, float y, float z)
	{
		setPos((int) x, (int) y);
	}

	public void setScale(float x, float y, float z)
	{
		// Scaling is absolute against the base size: a base of 80 times 1.5 gives 120, truncated
		// to int, and setPos then sends the new corners to the overlay.
		_width = (int) (_baseWidth * x);
		_height = (int) (_baseHeight * y);

		setPos(_left, _top);
	}
	
	/**
	 * Only the angle is passed to the overlay as the rotation; the other arguments are ignored.
	 */
	public void setRotation(float angle, float x, float y, float z)
	{
		_overlay.setRotation(angle);
	}

	public void resetRotation()
	{		
		_overlay.setRotation(0.0f);
	}

	public void setColor(float r, float g, float b, float alpha)
	{
		// Only alpha is used, cast to int and applied as the overlay transparency.
		_overlay.setTransparency((int) alpha);
	}

	public boolean isHit(int x, int y)
	{
		// The comparisons are strict, so points exactly on an edge miss.
		if (x > _left && x < _right)
		{
			if (y > _top && y < _bottom)
				return true;
		}

		return false;
	}

	public void setVisibility(boolean value)
	{
		// The flag and the overlay are updated together; checkClickEvent reads only the flag.
		_isVisible = value;
		_overlay.setVisibility(value);
	}

	public boolean isVisible()
	{
		return _isVisible;
	}

	public Overlay getOverlay()
	{
		return _overlay;
	}

	public void setAnimationController(AnimationController ctrl)
	{
		_animControl = ctrl;
		_animControl.setControlledObject(this);
	}

	public AnimationController getAnimationController()
	{
		return _animControl;
	}

	public void animate(int ellapsedTime)
	{
		if (_animControl != null)
			_animControl.animate(ellapsedTime);
	}

	public void setOnClickEvent(IOnButtonClick eventReciever)
	{
		_eventReceiver = eventReciever;
	}

	/**
	 * There is no pressed state: each hit on a visible sprite with a receiver fires onClickEvent
	 * and returns true, and every other case returns false.
	 */
	public boolean checkClickEvent(int x, int y)
	{
		if(!_isVisible)
			return false;
		
		if (this.isHit(x, y))
		{
            if (_eventReceiver != null)
            {
                _eventReceiver.onClickEvent(this);

                return true;
            }
		}

		return false;
	}
	
	public void addAnimationSequence(AnimationSequence seq)
	{
		_animSequences.add(seq);
	}

	public void setCurrentSequence(int index)
	{
		// index must be within the sequences added so far, or ArrayList.get throws
		// IndexOutOfBoundsException.
		_animControl.setSequence(_animSequences.get(index));	
	}

	public void resetAnimation()
	{
		_animControl.resetAnimation();
	}

	public void setDepth(float value)
	{
		_overlay.setDepth(value);
	}

	/*
	 * 
	 * INTERFACE IMPLEMENTATIONS
	 */
	public void setAnimationEnabled(boolean flag)
	{
		_animControl.setEnabled(flag);
	}

	public boolean getAnimationEnabled() 
	{	
		return _animControl.isEnabled();
	}

	public void setAnimationLooped(boolean flag)
	{
		_animControl.setLoop(flag);
	}

	public void setAnimEventReceiver(IAnimationEventReceiver arg0)
	{
		_animControl.setAnimEventReceiver(arg0);		
	}

	public boolean isAnimationLooped()
	{
		return _animControl.isLooped();
	}

	public void setAnimationSequence(int sequence, boolean loop)
	{
		// Uses the same index lookup as setCurrentSequence, then sets the loop flag.
		_animControl.setSequence(_animSequences.get(sequence));
		_animControl.setLoop(loop);
	}

	public int getAnimationSequence() 
	{
		// Always returns -1, because the current sequence index is not tracked.
		return -1;
	}

	public void setAnimationSpeed(float arg0) {

	}

	public float getAnimationSpeed()
	{
		return 0;
	}

	// Not supported: fails with an ArithmeticException.
	public int getID() 
	{
		return 0 / 0;
	}

	// Not supported: fails with an ArithmeticException.
	public void setID(int arg0)
	{
		int unused = 0 / 0;
	}

	public void addToWorld(World world)
	{

	}

	// Not supported: fails with an ArithmeticException.
	public IAnimatedObject cloneObject() 
	{
		int unused = 0 / 0;
		return null;
	}

	public void removeFromWorld(World world) 
	{
		
	}

	// Not supported: fails with an ArithmeticException.
	public void setPositionOffsett(float x, float y, float z) 
	{
		int unused = 0 / 0;
	}

	public SimpleVector getPosition() 
	{
		// Returns the top-left corner, with z always 0.
		return new SimpleVector(_left, _top, 0.0f);
	}

	private static int findClosestPowerOf2(int input)
	{
		// This is the same power-of-two search as in createSprite: 300 gives 512.
		int i = 1;
		while (i < input)
			i <<= 1;

		return i;
	}
}
