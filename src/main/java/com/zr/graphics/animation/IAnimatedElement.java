package com.zr.graphics.animation;

/** Interfejs implementowany przez obiekty animowane
 * 
 *
 */
public interface IAnimatedElement
{
	/** Animuje modyfikowane instancje obiektu w czasie. Parametrem jest czas
	 * jaki uplynal od poprzedniej klatki animacji.
	 * @param elapsedTime czas jaki uplynal od poprzedniej klatki animacji (ms)
	 */
	public void animate(int elapsedTime);
	
	/** Wlacza/wylacza animowanie obiektu.
	 * @param on czy obiekt ma byc animowany 
	 */
	public void setAnimationEnabled(boolean on);
}
