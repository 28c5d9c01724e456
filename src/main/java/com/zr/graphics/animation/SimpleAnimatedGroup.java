/*
 * Drives a set of animated elements and plain jPCT objects as one unit under a root object.
 * Sequence, looping, enabling, scale, visibility and world membership calls are passed on to the
 * elements, while position and rotation apply to the root only. Each element reports its end to a
 * private receiver that only raises a flag. The next animate call then checks whether all elements
 * have stopped, and only then tells the group's own receiver. setRoot must be called before any
 * method that touches the root.
 */
package com.zr.graphics.animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;

/** Implementacja obiektu zlozonego z wielu obiektow animowanych - managera animacji
 * 
 *
 */
public class SimpleAnimatedGroup implements IAnimatedObject
{
	/**
	 * Shared by every element added through addAnimatedElement; it only records that some element
	 * ended and leaves the decision to animate.
	 */
	private IAnimationEventReceiver _localReceiver = new IAnimationEventReceiver()
	{
		@Override
		public void OnAnimationEnd(IAnimatedObject sender)
		{
			_checkForEnd = true;
		}
	};
	
	private boolean _isAnimationEnabled;
	private boolean _checkForEnd;
	private int _currentSequence;
	private boolean _isAnimationLooped;
	private Object3D _root;
	/**
	 * Reused by setRotation, so each call sets this vector instead of allocating a new one.
	 */
	private SimpleVector _currentRotAxis = new SimpleVector(1, 0, 0);
	private int _id;
	private ArrayList<AnimatedPropertiesObject> _animatedElements = new ArrayList<AnimatedPropertiesObject>();
	private ArrayList<Object3D> _nonAnimatedElements = new ArrayList<Object3D>();
	private IAnimationEventReceiver _eventReceiver;
	
	/** Dodaje element sterowany przez manager
	 * @param element element
	 */
	public void addAnimatedElement(AnimatedPropertiesObject element)
	{
		// Overwrites any receiver the element had, so its end events now reach the group instead.
		element.setAnimEventReceiver(_localReceiver);
		_animatedElements.add(element);
	}
	
	public void addNonAnimatedElement(Object3D element)
	{
		_nonAnimatedElements.add(element);
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect the group directly.
	 */
	public ArrayList<AnimatedPropertiesObject> getObjectList()
	{
		return _animatedElements;
	}
	
	public ArrayList<Object3D> getNonAnimatedObjectList()
	{
		return _nonAnimatedElements;
	}
	
	@Override
	public boolean getAnimationEnabled()
	{
		return _isAnimationEnabled;
	}
	
	@Override
	public int getID()
	{
		return _id;
	}
	
	@Override
	public void setID(int id)
	{
		_id = id;
	}

	@Override
	public void setAnimationEnabled(boolean enable)
	{
		_isAnimationEnabled = enable;
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setAnimationEnabled(enable);
		}
	}
	
	@Override
	public void setPosition(float x, float y, float z)
	{
		_root.clearTranslation();
		_root.translate(x, y, z);
	}
	
	@Override
	public void setAnimationSequence(int seq, boolean looped)
	{
		_currentSequence = seq;
		_isAnimationEnabled = true;
		_isAnimationLooped = looped;
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setAnimationSequence(seq, looped);
		}
	}

	@Override
	public void animate(int deltaTime)
	{
		// Elements are animated before the flag is read, so an element that ends in this frame is
		// noticed in the same call.
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.animate(deltaTime);
		}
		// Without a group receiver the flag stays raised, so the check runs on the first frame
		// after a receiver is set.
		if(!_checkForEnd || _eventReceiver == null)
		{
			return;
		}
		_checkForEnd = false;
		// the group ends only when every element has stopped animating
		boolean ended = true;
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			if(element.getAnimationEnabled())
			{
				ended = false;
				break;
			}
		}
		if(ended)
		{
			_eventReceiver.OnAnimationEnd(this);
		}
	}

	@Override
	public int getAnimationSequence()
	{
		return _currentSequence;
	}

	@Override
	public boolean isAnimationLooped()
	{
		return _isAnimationLooped;
	}

	/**
	 * Propagates looping to the children and records it as the value isAnimationLooped() reports.
	 */
	@Override
	public void setAnimationLooped(boolean makeLoop)
	{
		_isAnimationLooped = makeLoop;
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setAnimationLooped(makeLoop);
		}
	}

	@Override
	public void setScale(float x, float y, float z)
	{
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setScale(x, y, z);
		}
		for(Object3D element : _nonAnimatedElements)
		{
			// Plain objects take a uniform scale, so only x is used; y and z reach the animated
			// elements alone.
			element.setScale(x);
		}
	}

	@Override
	public void setRotation(float angle, float x, float y, float z)
	{
		// Clears before rotating, so each call replaces the previous rotation instead of adding to
		// it.
		_root.clearRotation();
		_currentRotAxis.set(x, y, z);
		_root.rotateAxis(_currentRotAxis, angle);
	}

	@Override
	public void setVisibility(boolean visible)
	{
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setVisibility(visible);
		}
		_root.setVisibility(visible);
		for(Object3D element : _nonAnimatedElements)
		{
			element.setVisibility(visible);
		}
	}

	@Override
	public boolean isVisible()
	{
		// Reports the root's visibility, which setVisibility keeps in step with the children.
		return _root.getVisibility();
	}

	@Override
	public IAnimatedObject cloneObject()
	{
		// The copy gets a cloned root, with cloned elements attached as its children, so it moves
		// independently of this group. Its event receiver and id are not copied.
		Object3D root = _root.cloneObject();
		SimpleAnimatedGroup copy = new SimpleAnimatedGroup();
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			AnimatedPropertiesObject elClone = (AnimatedPropertiesObject)element.cloneObject();
			root.addChild(elClone.getControlledObject());
			copy.addAnimatedElement(elClone);
		}
		for(Object3D element : _nonAnimatedElements)
		{
			Object3D elClone = element.cloneObject();
			root.addChild(elClone);
			copy.addNonAnimatedElement(elClone);
		}
		copy.setRoot(root);
		return copy;
	}

	@Override
	public void addToWorld(World world)
	{
		world.addObject(_root);
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.addToWorld(world);
		}
		for(Object3D element : _nonAnimatedElements)
		{
			world.addObject(element);
		}
	}

	@Override
	public void setAnimEventReceiver(IAnimationEventReceiver eventReceiver)
	{
		_eventReceiver = eventReceiver;
	}

	@Override
	public SimpleVector getPosition()
	{
		return _root.getTranslation();
	}

	@Override
	public void removeFromWorld(World world)
	{
		world.removeObject(_root);
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.removeFromWorld(world);
		}
		for(Object3D element : _nonAnimatedElements)
		{
			world.removeObject(element);
		}
	}

	@Override
	public void setPositionOffsett(float x, float y, float z)
	{
	}	
	
	public void setSequence(int sequence, boolean looped)
	{
		// Unlike setAnimationSequence, this leaves the recorded sequence number and looping flag
		// unchanged.
		_isAnimationEnabled = true;
		for(AnimatedPropertiesObject element : _animatedElements)
		{
			element.setAnimationSequence(sequence, looped);
		}
	}
	
	public Object3D getRoot()
	{
		return _root;
	}
	
	public void setRoot(Object3D root)
	{
		_root = root;
	}


	@Override
	public void setColor(float r, float g, float b, float a) {}
	
	@Override
	public void setTexture(String texture) {}

	@Override
	public float getAnimationSpeed() {return 0;}

	@Override
	public void setAnimationSpeed(float speed) {}

	@Override
	public void resetAnimation()
	{
		// The end flag is not cleared here, so an end recorded before the reset can still trigger
		// a check on the next frame.
		for(AnimatedPropertiesObject object : _animatedElements)
		{
			object.resetAnimation();
		}
	}

	@Override
	public void resetRotation()
	{
		_root.clearRotation();		
	}
}
