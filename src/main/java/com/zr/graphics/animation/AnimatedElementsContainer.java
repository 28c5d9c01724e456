package com.zr.graphics.animation;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * stores referencces to all active animated objects that will get animated
 */

public class AnimatedElementsContainer implements Iterable<IAnimatedElement> {

	private LinkedList<IAnimatedElement> _animatedObjects = new LinkedList<IAnimatedElement>();
	
	/**
	 * animates all elements in the list
	 * @param deltaT update interval
	 */
	public void animateAll(int deltaT){
		// Elements are called in insertion order; adding or removing from this container inside
		// animate() would throw a ConcurrentModificationException.
		for(IAnimatedElement element : _animatedObjects){
			element.animate(deltaT);
		}
	}
	
	
	public void addAnimatedObject(IAnimatedElement obj){
		_animatedObjects.add(obj);
	}
	
	public void removeAllObjects(){
		_animatedObjects.clear();
	}

	@Override
	public Iterator<IAnimatedElement> iterator() {
		// The iterator is live over the internal list, so removals through it change the
		// container.
		return _animatedObjects.iterator();
	}


	/**
	 * removes the specified object from the list
	 */
	public void removeObject(IAnimatedElement object) {
		// Removes only the first matching entry if the object was added more than once.
		_animatedObjects.remove(object);
	}


	public void disableAllAnimations() {
		for(IAnimatedElement element : _animatedObjects){
			element.setAnimationEnabled(false);
		}
		
	}


	public void enableAllAnimations() {
		for(IAnimatedElement element : _animatedObjects){
			element.setAnimationEnabled(true);
		}
		
	}
	
}
