/*
 * Draws a textured rectangle straight into a jPCT FrameBuffer and lets it act as a simple touch
 * button. createSprite builds a power-of-two texture from a bitmap and registers it by name. The
 * sprite keeps an on-screen rectangle that setPos, setPosition and setScale hold consistent, and
 * blit stretches the whole texture over that rectangle. checkClickEvent and checkReleaseEvent
 * share a pressed flag, so a release is reported only after a press on the same sprite. animate
 * and resetAnimation go to an AnimationController that is set from outside.
 */
package com.zr.graphics;

import android.graphics.Bitmap;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.zr.graphics.animation.AnimationController;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.graphics.animation.IAnimationEventReceiver;

public class BlitableSprite implements IBlitable, IAnimatedObject
{
	/**
	 * Callback pair used by checkClickEvent and checkReleaseEvent; both calls receive this sprite
	 * as the sender.
	 */
	public interface IOnButtonClick
	{
		public void onClickEvent(BlitableSprite sender);
		public void onReleaseEvent(BlitableSprite sender);
	}
	
    public interface IOnButtonRelease
    {
    	public void onReleaseEvent(BlitableSprite sender);
    }
	
	/**
	 * _right and _bottom are always derived in setPos as _left + _width and _top + _height, so
	 * move the sprite only through setPos.
	 */
	private int	_left	= 0;
	private int	_bottom;
	private int	_right;
	private int	_top;
	private int	_width;
	private int	_height;
	/**
	 * Unscaled size from the constructor; setScale multiplies these, so scale factors are
	 * absolute, not cumulative.
	 */
	private float _baseWidth;
	private float _baseHeight;
	/**
	 * Size of the texture region that blit copies; createSprite passes the power-of-two texture
	 * size, so the whole texture is drawn.
	 */
	private int	_srcWidth;
	private int _srcHeight;
	private	float _scaleW;
	private float _scaleH;
	private boolean	_isVisible;
	private int		_transparency;
	private String	_textureName;
	private Texture	_texture;
	private AnimationController	_animControl;
	private IOnButtonClick _eventReceiver;
	private String			_id;
	/**
	 * Set by a handled click and cleared by a handled release.
	 */
	private boolean			_isPressed;
	
	/**
	 * width and height give the on-screen size, srcW and srcH the texture region, and name is the
	 * TextureManager key that dispose removes.
	 */
	public BlitableSprite(int width, int height, int srcW, int srcH, Texture texture, String name)
	{
		_left			= 0;
		_bottom			= height;
		_right			= width;
		_top			= 0;
		_width			= width;
		_height			= height;
		_baseWidth		= width;
		_baseHeight		= height;
		_srcWidth		= srcW;
		_srcHeight		= srcH;
		_scaleW			= 1.0f;
		_scaleH			= 1.0f;
		_isVisible		= true;
		_transparency	= 255;
		_textureName	= name;
		_texture		= texture;
		_isPressed		= false;
	}
	
	public void setPos(int x, int y)
	{
		_left	= x;
		_top	= y;
		
		// With _width 100 and x 20, _right becomes 120.
		_right	= _width + x;
		_bottom = _height + y;
	}
	
	public void setTexture(Texture texture)
	{
		_texture	= texture;
	}
	
	/**
	 * A 100x50 bitmap becomes a 128x64 texture; the sprite gets width 100, height 50, srcW 128 and
	 * srcH 64, so blit shrinks the full texture back to 100x50 on screen.
	 */
	public static BlitableSprite createSprite(Bitmap bitmap, String textureName)
	{
		int power2W		= findClosestPowerOf2(bitmap.getWidth());
		int power2H		= findClosestPowerOf2(bitmap.getHeight());
		Bitmap scaledB	= Bitmap.createScaledBitmap(bitmap,power2W,power2H, true);
		Texture t		= new Texture(scaledB, true);
		t.enableClamping();
	
		// A texture already stored under this name is replaced, so later lookups by the name
		// return the new one.
		if(!TextureManager.getInstance().containsTexture(textureName))
			TextureManager.getInstance().addTexture(textureName, t);
		else
			TextureManager.getInstance().replaceTexture(textureName, t);
		
		return new BlitableSprite(bitmap.getWidth(), bitmap.getHeight(), power2W, power2H, t, textureName);
	}
	
	public void setTransparency(int transp)
	{
		_transparency	= transp;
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
		// Scaling starts from the base size each time: a base of 100 with x = 0.5 gives 50, and a
		// second call with 0.5 still gives 50. The result is truncated to int, and z is ignored.
		_width	= (int)(_baseWidth * x);
		_height	= (int)(_baseHeight * y);
		
		// Reapplies the current top-left so that _right and _bottom follow the new size.
		setPos(_left, _top);
	}
	
	public void setColor(float r, float g, float b, float alpha)
	{
		// Only alpha is used, cast to int; the colour components have no effect.
		setTransparency((int)alpha);
	}
	
	public boolean isHit(int x, int y)
	{
		// The comparisons are strict, so a point on an edge misses: with left 0 and right 100, x =
		// 0 and x = 100 are not hits.
		if(x > _left && x < _right)
		{
			if(y > _top && y < _bottom)
				return true;
		}
		
		return false;
	}
	
	public void blit(FrameBuffer fb) 
	{
		// Copies the texture region (0,0)-(srcW,srcH), stretched to _width x _height at
		// _left,_top, without additive blending; a hidden sprite draws nothing.
		if(_isVisible)
			fb.blit(_texture, 0, 0, _left, _top, _srcWidth, _srcHeight, _width, _height, _transparency, false, null);
	}
	
	public void dispose() 
	{
		// Removes the texture from the global TextureManager by name; the _texture field still
		// holds its reference.
		TextureManager.getInstance().removeTexture(_textureName);
	}
	
	public void setAnimationController(AnimationController ctrl) 
	{
		_animControl	= ctrl;
		// Binds the controller back to this sprite; ctrl must not be null.
		_animControl.setControlledObject(this);
	}

	public AnimationController getAnimationController() 
	{
		return _animControl;
	}

	public String getId() 
	{
		return _id;
	}

	public void setId(String id) 
	{
		_id	= id;
	}

	public void animate(int ellapsedTime) 
	{
		// Does nothing until setAnimationController has been called.
		if(_animControl != null)
			_animControl.animate(ellapsedTime);
	}
	
	public void setOnClickEvent(IOnButtonClick eventReciever)
	{
		_eventReceiver	= eventReciever;
	}
	
	/**
	 * Returns true only when the sprite is visible, the point hits and a receiver is set; a hit
	 * with no receiver returns false and leaves _isPressed unchanged.
	 */
	public boolean checkClickEvent(int x, int y)
	{
		if(!_isVisible)
			return false;
		
		if(this.isHit(x, y))
		{
			if(_eventReceiver != null)
			{
				_isPressed	= true;
				_eventReceiver.onClickEvent(this);
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean checkReleaseEvent(int x, int y)
	{
		if(!_isVisible)
			return false;
		
		// A release counts only after a handled press and only inside the rectangle; a release
		// outside leaves _isPressed true, so a later release inside still fires.
		if(_isPressed && this.isHit(x, y))
		{
			if(_eventReceiver != null)
			{
				_isPressed	= false;
				_eventReceiver.onReleaseEvent(this);
				
				return true;
			}
		}
		
		return false;
		
	}
	
	// Not supported: fails with an ArithmeticException.
	public int getID() {
		return 0 / 0;
	}

	// Not supported: fails with an ArithmeticException.
	public void setID(int newID) {
		int unused = 0 / 0;
	}

	public void setVisibility(boolean isVisible) 
	{
		_isVisible	= isVisible;
	}
	
	public boolean isVisible()
	{
		return _isVisible;
	}

	// Not supported: fails with an ArithmeticException.
	public IAnimatedObject cloneObject() 
	{
		int unused = 0 / 0;
		return null;
	}

	// Not supported: fails with an ArithmeticException.
	public void setPositionOffsett(float x, float y, float z) 
	{
		int unused = 0 / 0;
	}

	public void setTexture(String textureName) 
	{
		// Looks the texture up by the same key that createSprite registers.
		_texture	= TextureManager.getInstance().getTexture(textureName);
	}

	public SimpleVector getPosition() 
	{
		// Returns the top-left corner, with z always 0.
		return new SimpleVector(_left, _top, 0.0f);
	}

	public int getSrcWidth() 
	{
		return _srcWidth;
	}
	
	public int getSrcHeight()
	{
		return _srcHeight;
	}
	
	public Texture getTextue()
	{
		return _texture;
	}
	
	private static int findClosestPowerOf2(int input)
	{
		// Returns the smallest power of two not below input: 100 gives 128, 64 stays 64, and 0 or
		// a negative value gives 1.
		int i = 1;
		while(i < input)
			i <<= 1;
		
		return i;
	}

	public void addToWorld(World world) {
		
	}

	public boolean getAnimationEnabled() {
		return true;
	}

	public int getAnimationSequence() 
	{
		return 0;
	}

	public float getAnimationSpeed() {
		return 0;
	}

	public boolean isAnimationLooped() {
		return false;
	}

	public void removeFromWorld(World world) {
		
	}
	
	public void setAnimEventReceiver(IAnimationEventReceiver arg0)
	{
		
	}

	public void setAnimationEnabled(boolean arg0) {
		
	}

	public void setAnimationLooped(boolean arg0) {
		
	}

	public void setAnimationSequence(int arg0, boolean arg1) {
		
	}

	public void setAnimationSpeed(float arg0) {
		
	}

	public void setRotation(float angle, float x, float y, float z) {
		
	}

	public void resetAnimation() {
		// Requires a controller from setAnimationController, because no null check is made here.
		_animControl.resetAnimation();		
	}

	public void resetRotation() {
	}
}
