package com.zr.graphics.animation;

/**
 * Listener notified when an animated object finishes its animation.
 */
public interface IAnimationEventReceiver
{
	/** Metoda wywolywana po zakonczeniu animacji
	 * @param sender obiekt konczacy animacje
	 */
	public void OnAnimationEnd(IAnimatedObject sender);
}
