/*
 * Shows pages of text lines as overlay sprites that animate in, hold, then leave, cycling from
 * page to page. Callers add pages with addPage, fill them with addText, build one
 * AnimationController per line with createAnimations, then call playAnimation, which registers
 * every controller with the shared animator under the renderer lock and shows only the first page.
 * The last line of each page reports its animation end to OnAnimationEnd, which advances to the
 * next page (wrapping to the first) and tells the optional event receiver. removeFromScene hides
 * every line and unregisters its controller.
 */
package com.zr.graphics;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.threed.jpct.World;
import com.zr.graphics.animation.AnimatedElementsContainer;
import com.zr.graphics.animation.AnimationController;
import com.zr.graphics.animation.AnimationSequence;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.graphics.animation.IAnimationEventReceiver;
import com.zr.graphics.animation.KeyFrame;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TextDisplay implements IAnimationEventReceiver
{
	/**
	 * Index into _pages of the page on screen; changePage wraps it back to 0 after the last page.
	 */
	private int _currentPage;
	/**
	 * Read only when addText renders a bitmap, so a change affects only text added afterwards.
	 */
	private int _textColor;
	
	private int _oneItemTotalTime;
	
	/**
	 * Same units as key frame timestamps; the default 3*3000 = 9000 sets when lines start to
	 * leave.
	 */
	private int _baseSustainTime; // How much the text should be shown
	
	private AnimatedElementsContainer _animator; 
	/**
	 * Shared with the renderer; held while sprite visibility and animator membership change so a
	 * frame never sees a page half switched.
	 */
	private ReentrantLock _rendererLock;
	private DisplayMetrics _displayMatrics;
	private Typeface _typeface;
	private World _world;
	private boolean _visible;
	
	/**
	 * Pages in display order; addText looks pages up by index here.
	 */
	private ArrayList<Page> _pages = new ArrayList<Page>();
	
	public interface ITextDisplayEvents
	{
		void onPageChange(TextDisplay sender);
	}
	
	private ITextDisplayEvents _eventReceiver;
	
	/**
	 * Starts hidden on page 0; animations are not built until createAnimations is called.
	 */
	public TextDisplay(DisplayMetrics displayMatrics, ReentrantLock rendererLock, AnimatedElementsContainer animator, Typeface font, World world)
	{
		_currentPage = 0;
		_rendererLock = rendererLock;
		_animator = animator;
		_displayMatrics = displayMatrics;
		_visible = false;
		_oneItemTotalTime = -1; // -1 means this values is not specified
		_textColor = 0xFF9ECCFF;
		_baseSustainTime = 3000*3;
		_typeface = font;
		_world = world;
	}
	
	public void addPage()
	{
		_pages.add(new Page());
	}
	
	public int getTextColor()
	{
		return _textColor;
	}
	
	public void setTextColor(int color)
	{
		_textColor = color;
	}
	
	public void setTemplateItemTotalTime(int totalTime)
	{
		_oneItemTotalTime = totalTime;
	}
	
	/**
	 * Same as createAnimations(0), the zoom style.
	 */
	public void createAnimations()
	{
		for (Page page : _pages)
		{
			createAnimationForPage(page);
		}
	}
	
	/**
	 * Type 0 picks the zoom style and 1 the slide style; any other value builds no controllers.
	 */
	public void createAnimations(int type)
	{
		for (Page page : _pages)
		{
			switch(type){
			case 0:
				createAnimationForPage(page);
				break;
			case 1:
				createAnimationForPage2(page);
				break;
			}
		}
	}
	
	public int getCurrentPage()
	{
		return _currentPage;
	}
	
	private void createAnimationForPage(Page page)
	{
		// General params
		int prepareStageTime = 1000;
		int sustainDelay = _baseSustainTime;
		int disappearDelay = sustainDelay + 1000;
		
		// Calculate text height
		int height = 0;
		for (TextItem item : page.pageItems)
		{
			height += item.height;
		}
		
		// For example, a screen 800 px tall with lines totalling 120 px puts the first line at y =
		// 340.
		int y = _displayMatrics.heightPixels/2 - height/2; // Center the text block vertically

		AnimationController animController = null;
		
		for (int i = 0; i < page.pageItems.size(); i++)
		{
			int startTime = 0 + i*200;
			
			TextItem item = page.pageItems.get(i);
			
			// Prepare animation sequence
			AnimationSequence sequence = new AnimationSequence();
			/**
			 * Position key frames
			 */
			KeyFrame pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			// Before its start time the line is parked just off the left edge, so it cannot be
			// seen at full scale.
			pkf.values = new float []{-item.sprite.getWidth(), y, 0};
			pkf.timestamp = 0;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			// The x matches the 0.001 scale frame below, so the tiny sprite begins at the centre.
			pkf.values = new float []{_displayMatrics.widthPixels/2 - item.sprite.getWidth()*0.001f/2, y, 0};
			pkf.timestamp = 0 + startTime;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_DECEL;
			pkf.values = new float []{_displayMatrics.widthPixels/2 - item.sprite.getWidth()*1.3f/2, y, 0};
			pkf.timestamp = 0 + startTime + prepareStageTime;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			pkf.values = new float []{_displayMatrics.widthPixels/2 - item.sprite.getWidth()/2, y, 0};
			pkf.timestamp = 0 + startTime + prepareStageTime + 400;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			pkf.values = new float []{_displayMatrics.widthPixels/2 - item.sprite.getWidth()/2, y, 0};
			pkf.timestamp = 0 + startTime + sustainDelay;
			sequence.addPositionKeyFrame(pkf);
						
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_DECEL;
			pkf.values = new float []{_displayMatrics.widthPixels/2 - item.sprite.getWidth()*0.001f/2, y, 0};
			pkf.timestamp = 0 + startTime + disappearDelay;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame(3);
			pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			pkf.values = new float []{-item.sprite.getWidth(), y, 0};
			// One time unit after shrinking, the line is moved off-screen so it cannot show at its
			// final scale.
			pkf.timestamp = 0 + startTime + disappearDelay + 1;
			sequence.addPositionKeyFrame(pkf);
			
			// The next line goes below this one; item.height already includes the 8 px line
			// margin.
			y += item.height;
			
			/**
			 * Scale key frames
			 */
			KeyFrame kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.values = new float [] { 1, 1, 1};
			kf.timestamp = 0;
			sequence.addScaleKeyFrame(kf);
			
			// The scale snaps to 0.001 at the start time with no interpolation, so growth starts
			// from almost nothing.
			kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.values = new float [] { 1*0.001f, 1*0.001f, 1*0.001f};
			kf.timestamp = 0 + startTime;
			sequence.addScaleKeyFrame(kf);
			
			kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_DECEL;
			kf.values = new float [] { 1.3f, 1.3f, 1.3f};
			kf.timestamp = 0 + startTime + prepareStageTime;
			sequence.addScaleKeyFrame(kf);
			
			kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			kf.values = new float [] { 1, 1, 1};
			kf.timestamp = 0 + startTime + prepareStageTime + 400;
			sequence.addScaleKeyFrame(kf);
			
			kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.values = new float [] { 1, 1, 1};
			kf.timestamp = 0 + startTime + sustainDelay;
			sequence.addScaleKeyFrame(kf);
			
			kf = new KeyFrame(3);
			kf.interpolationType = KeyFrame.INTERPOLATION_DECEL;
			kf.values = new float [] { 1*0.001f, 1*0.001f, 1*0.001f};
			kf.timestamp = 0 + startTime + disappearDelay;
			sequence.addScaleKeyFrame(kf);
			
			animController = new AnimationController();
			animController.setSequence(sequence);
			animController.setControlledObject(item.sprite);
			
			item.animController = animController;
			item.animSequence = sequence;
		}
		
		// Only the last line's controller gets the end event, because its stagger gives it the
		// latest timestamps on the page.
		animController.setAnimEventReceiver(this);
	}
	
	private void createAnimationForPage2(Page page)
	{
		// General params
		int sustainDelay = 0 + _baseSustainTime;
		int disappearDelay = sustainDelay + 500;
				
		// Calculate text height
		int height = 0;
		for (TextItem item : page.pageItems)
		{
			height += item.height;
		}
		
		int y = _displayMatrics.heightPixels/2 - height/2;
		
		AnimationController animController = null;
		
		for (int i = 0; i < page.pageItems.size(); i++)
		{
			int startTime = 0 + i*500;
			
			TextItem item = page.pageItems.get(i);
			
			// Prepare animation sequence
			AnimationSequence sequence = new AnimationSequence();
			/**
			 * Position key frames
			 */
			if(i%2 == 1){
				KeyFrame pkf = new KeyFrame();
				pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
				pkf.values = new float []{-item.sprite.getWidth(), y, 0};
				pkf.timestamp = 0;
				sequence.addPositionKeyFrame(pkf);
			} else {
				KeyFrame pkf = new KeyFrame();
				pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
				pkf.values = new float []{_displayMatrics.widthPixels, y, 0};
				pkf.timestamp = 0;
				sequence.addPositionKeyFrame(pkf);
			}
			
			KeyFrame pkf = new KeyFrame();
			pkf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			// Integer centring: (screenWidth - spriteWidth) / 2.
			pkf.values = new float []{(_displayMatrics.widthPixels - item.sprite.getWidth()) / 2, y, 0};
			pkf.timestamp = 0 + startTime + 500;
			sequence.addPositionKeyFrame(pkf);
			
			pkf = new KeyFrame();
			pkf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			pkf.values = new float []{(_displayMatrics.widthPixels - item.sprite.getWidth()) / 2, y, 0};
			// This hold time depends only on the page size, not on i, so staggered lines all start
			// leaving at the same moment.
			pkf.timestamp = page.pageItems.size() * 500 + sustainDelay;
			sequence.addPositionKeyFrame(pkf);
			
			KeyFrame cfk = new KeyFrame();
			cfk.interpolationType = KeyFrame.INTERPOLATION_NONE;
			// The four colour values stay fixed from the start time until the hold ends, then the
			// fourth goes linearly from 0xf to 0 by the exit time.
			cfk.values = new float []{0.f, 0.f, 0, 0xf};
			cfk.timestamp = 0 + startTime;
			sequence.addColorKeyFrame(cfk);

			cfk = new KeyFrame();
			cfk.interpolationType = KeyFrame.INTERPOLATION_NONE;
			cfk.values = new float []{0.f, 0.f, 0, 0xf};
			cfk.timestamp = page.pageItems.size() * 500 + sustainDelay;
			sequence.addColorKeyFrame(cfk);

			cfk = new KeyFrame();
			cfk.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
			cfk.values = new float []{0.f, 0.f, 0, 0.f};
			cfk.timestamp = page.pageItems.size() * 500 + disappearDelay;
			sequence.addColorKeyFrame(cfk);
			
			// Each line exits on the side opposite its entry, so odd lines keep moving right and
			// even lines keep moving left.
			if(i%2 == 1){
				pkf = new KeyFrame();
				pkf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
				pkf.values = new float []{_displayMatrics.widthPixels, y, 0};
				pkf.timestamp = page.pageItems.size() * 500 + disappearDelay;
				sequence.addPositionKeyFrame(pkf);
			} else {
				pkf = new KeyFrame();
				pkf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
				pkf.values = new float []{-item.sprite.getWidth(), y, 0};
				pkf.timestamp = page.pageItems.size() * 500 + disappearDelay;
				sequence.addPositionKeyFrame(pkf);
			}
			
			y += item.height;
			
			animController = new AnimationController();
			animController.setSequence(sequence);
			animController.setControlledObject(item.sprite);
			
			item.animController = animController;
			item.animSequence = sequence;
		}
		
		// All lines share one end time here; the last controller is the one that reports the page
		// end.
		animController.setAnimEventReceiver(this);
		
	}
	
	/**
	 * The page index must already exist from addPage. The sprite stays hidden until playAnimation
	 * or changePage shows it.
	 */
	public void addText(String text, int page, int fontHeight)
	{
		Bitmap textBitmap = TextHelper.createTextBitmap(text, fontHeight, _textColor, _typeface, 1.0f);
		OverlaySprite sprite = OverlaySprite.createSprite(textBitmap, text, _world);
		sprite.setTransparency(0xFF);
		sprite.setVisibility(false);
		
		TextItem item = new TextItem();
		item.sprite = sprite;
		item.height = sprite.getHeight() + 8; // Text height plus line margin
		// The raw sprite height is kept apart from the layout height, which includes the margin.
		item.textHeight = sprite.getHeight();
		item.text = text;
		
		_pages.get(page).pageItems.add(item);
	}
	
	/**
	 * Restarts every controller and registers it with the animator, but enables and shows only
	 * page 0's lines. i counts pages, not lines.
	 */
	public void playAnimation()
	{
		_currentPage = 0;
		int i = 0;
		_rendererLock.lock();
		for (Page page : _pages)
		{
			for (TextItem item : page.pageItems)
			{
				item.animController.resetAnimation();
				_animator.addAnimatedObject(item.animController);
				
				if (i == 0)
				{
					item.sprite.setVisibility(true);
					item.animController.setEnabled(true);
				}
				else
				{
					item.sprite.setVisibility(false);
					item.animController.setEnabled(false);
				}
			}
			
			i++;
		}
		_rendererLock.unlock();
		_visible = true;
	}
	
	/**
	 * Undoes playAnimation: hides every line and unregisters every controller, under the renderer
	 * lock.
	 */
	public void removeFromScene()
	{
		_rendererLock.lock();
		for (Page page : _pages)
		{
			for (TextItem item : page.pageItems)
			{
				item.sprite.setVisibility(false);
				_animator.removeObject(item.animController);
			}
		}
		_rendererLock.unlock();
		_visible = false;
	}
	
	/**
	 * Hides the outgoing page and restarts and shows the incoming one. From page 2 of 3 it goes to
	 * page 0. With a single page, that page is hidden and then restarted.
	 */
	public void changePage()
	{
		Page currentPage = _pages.get(_currentPage);
		
		_currentPage++;
		if (_currentPage >= _pages.size())
			_currentPage = 0;
		
		Page page = _pages.get(_currentPage);
		_rendererLock.lock();
		for (TextItem item : currentPage.pageItems)
		{
			item.sprite.setVisibility(false);
		}
		
		for (TextItem item : page.pageItems)
		{
			item.animController.resetAnimation();
			item.sprite.setVisibility(true);
			item.animController.setEnabled(true);
		}
		
		_rendererLock.unlock();
	}

	public boolean isVisible()
	{
		return _visible;
	}
	
	public void setEventReceiver(ITextDisplayEvents eventReceiver)
	{
		_eventReceiver = eventReceiver;
	}
	
	public void setBaseSustainTime(int baseSustainTime) {
		_baseSustainTime = baseSustainTime;
	}
	
	/**
	 * Reached when the last line of the current page finishes. The page advances before the
	 * receiver is called, so getCurrentPage already returns the new index.
	 */
	@Override
	public void OnAnimationEnd(IAnimatedObject animatedObject)
	{
		changePage();
		if (_eventReceiver != null)
			_eventReceiver.onPageChange(this);
	}

	private static class Page
	{
		ArrayList<TextItem> pageItems = new ArrayList<TextItem>();
	}

	/**
	 * One rendered line of text: height drives vertical layout, and the controller and sequence
	 * are filled in by createAnimations.
	 */
	private static class TextItem
	{
		OverlaySprite sprite;
		int height;
		int textHeight;
		String text;
		AnimationController animController;
		AnimationSequence animSequence;
	}
}
