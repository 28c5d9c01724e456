package com.zr.graphics.animation;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/** Interfejs implementowany przez obiekty graficzne i grupy obiektow graficznych.
 * 
 *
 */
public interface IAnimatedObject extends IAnimatedElement
{
	/** Ustawia identyfikator obiektu
	 * @param id
	 */
	public void setID(int id);
	/** Pobiera id obiektu
	 * @return id
	 */
	public int getID();
	
	/** Pobiera czy animacja obiektu jest wlaczona
	 * @return czy animacja wlaczona
	 */
	public boolean getAnimationEnabled();
	
	/** Ustawia pozycje obiektu
	 * @param x pozycja w x
	 * @param y pozycja w y
	 * @param z pozycja w z
	 */
	public void setPosition(float x, float y, float z);
	
	/** Ustawia przesuniecie obiektu
	 * @param x pozycja w x
	 * @param y pozycja w y
	 * @param z pozycja w z
	 */
	public void setPositionOffsett(float x, float y, float z);
	
	/** Ustawia rotacje obiektu jako polaczenie parametrow osi i kata
	 * @param angle kat obrotu
	 * @param x wspolrzedna x osi obrotu
	 * @param y wspolrzedna y osi obrotu
	 * @param z wspolrzedna z osi obrotu
	 */
	public void setRotation(float angle, float x, float y, float z);
	/**
	 * Clears any rotation set through setRotation.
	 */
	public void resetRotation();
	
	/** Ustawia widocznosc obiektu
	 * @param visible czy widoczny
	 */
	public void setVisibility(boolean visible);
	
	/** Ustawia skale obiektu
	 * @param x skala w osi x
	 * @param y skala w osi y
	 * @param z skala w osi z
	 */
	public void setScale(float x, float y, float z);
	
	/** Ustawia sekwencje animacji
	 * @param index numer sekwencji
	 * @param looped czy animacja ma byc zapetlona
	 */
	public void setAnimationSequence(int index, boolean looped);
	
	/** Pobiera numer sekwencji animacji
	 * @return numer sekwencji
	 */
	public int getAnimationSequence();
	
	/** Sprawdza czy obiekt widoczny
	 * @return czy widoczny
	 */
	public boolean isVisible();
	
	/** Ustawia nowa teksture obiektu lub grupie obiektow
	 * @param texture nazwa tekstury
	 */
	public void setTexture(String texture);
	
	/** Tworzy kopie obiektu w celu uzycia w innym miejscu
	 * @return skopiowany obiekt
	 */
	public IAnimatedObject cloneObject();
	
	/** Dodaje obiekt do swiata
	 * @param world swiat
	 */
	public void addToWorld(World world);
	
	/** Usuwa obiekt ze swiata
	 * @param world swiat
	 */
	public void removeFromWorld(World world);
	
	/** Ustawia odbiorce zdarzen animacji
	 * @param eventReceiver odbiorca zdarzen animacji
	 */
	public void setAnimEventReceiver(IAnimationEventReceiver eventReceiver);

	/** Pobiera pozycje obiektu
	 * @return pozycja
	 */
	public SimpleVector getPosition();
	
	/** Ustawia kolor dla nie teksturalnyc obiektow
	 * @param r skladowa czerwona wspolczynnika koloru od 0 do 1
	 * @param g skladowa zielona wspolczynnika koloru od 0 do 1
	 * @param b skladowa niebieska wspolczynnika koloru od 0 do 1
	 * @param a skladowa przeroczystosci wspolczynnika koloru od 0 do 1
	 */
	public void setColor(float r, float g, float b, float a);
	
	/** Resetuje animacje modelu
	 */
	public void resetAnimation();
	
	/** Ustawia czy petla animacji ma byc wlaczona
	 * @param isLooped czy petla animacji wlaczona
	 */
	public void setAnimationLooped(boolean isLooped);
	
	/** Pobiera czy petla animacji jest wlaczona
	 * @return czy petla animacji jest wlaczona
	 */
	public boolean isAnimationLooped();
	
	/** Pobiera szybkosc animacji
	 * @return szybkosc animacji
	 */
	public float getAnimationSpeed();
	
	/** Ustawia szybkosc animacji
	 * @param speed szybkosc animacji
	 */
	public void setAnimationSpeed(float speed);
}
