/*
 * Builds a two-column text screen whose rows slide in from the screen edges. addItem renders each
 * pair of strings to hidden sprites, and addFooter optionally adds one more sprite.
 * createAnimations then centers the rows vertically and gives every sprite its own
 * AnimationController with a staggered, position-only sequence. After that, animate advances all
 * the controllers each frame and blit draws the sprites. The two column lists always grow
 * together, and the per-row loops rely on that.
 */
package com.zr.graphics.animation;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.zr.graphics.BlitableSprite;
import com.zr.graphics.IBlitable;
import com.zr.graphics.TextHelper;

import java.util.ArrayList;
import java.util.Random;

public class ColumnTextDisplay implements IBlitable, IAnimatedElement {
    /**
     * Pixel gap added below each row when its height is computed.
     */
    final int VERTICAL_SPACING = 8;
	private DisplayMetrics _displayMetrics;
	private World _world;
	private ArrayList<TextItem> _firstColSprites;//TextItems
	private ArrayList<TextItem> _secondColSprites;//TextItems
	private TextItem _footer;
	private int _firstColColor;
	private int _secondColColor;
	private Typeface _font;
	private Random _rnd;


	public ColumnTextDisplay(DisplayMetrics displayMetrics, Typeface font,World world){
		_displayMetrics = displayMetrics;
		_world = world;
		_firstColSprites = new ArrayList<TextItem>();
		_secondColSprites = new ArrayList<TextItem>();
		// Fixed text colors, one per column, passed to the text renderer as packed integers.
		_firstColColor = 0xff00ffd0;
		_secondColColor = 0xffffd000;
		_font = font;
		_rnd = new Random();
		
	}
	
	public void addItem(String item1, String item2, int textSize){
		Bitmap bmp = TextHelper.createTextBitmap(item1, textSize, _firstColColor, _font,1);
		// The random suffix, between 255 and 30254, usually gives repeated texts different sprite
		// names.
		BlitableSprite sprite = BlitableSprite.createSprite(bmp,item1.concat(Integer.toString(_rnd.nextInt(30000)+255)));
		sprite.setTransparency(255);
		// Sprites stay hidden until createAnimations places them off screen.
		sprite.setVisibility(false);
		TextItem textItem = new TextItem();
		textItem.sprite= sprite;
		textItem.height = sprite.getHeight() + VERTICAL_SPACING;
		textItem.textHeight = sprite.getHeight();
		textItem.text = item1;
		_firstColSprites.add(textItem);
		
		bmp = TextHelper.createTextBitmap(item2, textSize, _secondColColor, _font,1);
		sprite = BlitableSprite.createSprite(bmp,item2.concat(Integer.toString(_rnd.nextInt(30000)+255)));
		sprite.setTransparency(255);
		sprite.setVisibility(false);
		textItem = new TextItem();
		textItem.sprite= sprite;
		textItem.height = sprite.getHeight() + VERTICAL_SPACING;
		textItem.textHeight = sprite.getHeight();
		textItem.text = item2;
		_secondColSprites.add(textItem);
		
		
		
	}
	
	/**
	 * Must run after every addItem and addFooter call and before animate, which uses the
	 * controllers created here.
	 */
	public void createAnimations(){
		//1st: total height of all rows
		int totalHeight = 0;
		for(TextItem textItem : _firstColSprites){
			totalHeight += (textItem.height);
		}		
		if(this._footer != null){
			totalHeight += _footer.height;
		}
		// Only first-column heights count toward the block. On a screen 800 pixels tall, with
		// three rows of 40 (32 for the text plus 8 spacing) and no footer, the first row starts at
		// y 340.
		int currYPos = (_displayMetrics.heightPixels - totalHeight) / 2;
		int currXPos = 0;
		int screenCenter = _displayMetrics.widthPixels / 2;
		//create animation for each sprite; each sprite starts one delay after the previous one
		int spriteCount = 0;
		int timeStamp = 0;
		// Sprites are counted across both columns. The left sprite of row i holds until 2i*500 and
		// arrives 500 later, and its right sprite holds until (2i+1)*500 and arrives at
		// (2i+2)*500. With two rows, the footer starts moving at 2000 and arrives at 2500.
		final int delay = 500;
		for(int i=0;i < _firstColSprites.size();i++){
			//create first col sequence
			BlitableSprite sprite = _firstColSprites.get(i).sprite;
			// The left sprite starts just past the left edge, fully off screen.
			currXPos = -sprite.getWidth();
			sprite.setPos(currXPos, currYPos);
			sprite.setVisibility(true);	
			
			AnimationSequence seq = new AnimationSequence();
			//add keyframe no interpolation(current pos)
			KeyFrame kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = 0;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;
			// For the first row, the hold frame below also has timestamp 0. It is inserted after
			// this one, so the slide still starts from the start position.
			seq.addPositionKeyFrame(kf);
			//hold position
			timeStamp = spriteCount * delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;	
			seq.addPositionKeyFrame(kf);
			
			//move to screen center
			timeStamp += delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			// Accelerating slide that leaves the sprite's right edge 5 pixels left of the screen
			// center.
			kf.values[0] = screenCenter - sprite.getWidth() - 5;
			kf.values[1] = currYPos;
			kf.values[2] = 0;	
			seq.addPositionKeyFrame(kf);
			//create controller and attach to sprite
			AnimationController controller = new AnimationController();
			controller.setControlledObject(sprite);
			controller.setSequence(seq);
			controller.setAnimationEnabled(true);
			_firstColSprites.get(i).animController =  controller;
			_firstColSprites.get(i).animSequence = seq;
			spriteCount++;
			
			
			//create second col sprite
			sprite = _secondColSprites.get(i).sprite;
			// The right sprite starts at the right edge, just off screen.
			currXPos = _displayMetrics.widthPixels;
			sprite.setPos(currXPos, currYPos);
			sprite.setVisibility(true);	
			
			seq = new AnimationSequence();
			//add keyframe no interpolation(current pos)
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = 0;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;
			seq.addPositionKeyFrame(kf);
			//hold position
			timeStamp = spriteCount * delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;	
			seq.addPositionKeyFrame(kf);
			
			//move to screen center
			timeStamp += delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			// Its left edge ends 5 pixels right of center, mirroring the first column.
			kf.values[0] = screenCenter + 5;
			kf.values[1] = currYPos;
			kf.values[2] = 0;	
			seq.addPositionKeyFrame(kf);
			//create controller and attach to sprite
			controller = new AnimationController();
			controller.setControlledObject(sprite);
			controller.setSequence(seq);
			controller.setAnimationEnabled(true);
			_secondColSprites.get(i).animController =  controller;
			_secondColSprites.get(i).animSequence = seq;
			spriteCount++;
			
			//update ypos for next sprite
			currYPos += _firstColSprites.get(i).height;//add vertical distance of textblock
		}
		if(this._footer != null){
			//create footer animation
			BlitableSprite sprite = _footer.sprite;
			currXPos = -sprite.getWidth();
			sprite.setPos(currXPos, currYPos);
			sprite.setVisibility(true);	
			
			AnimationSequence seq = new AnimationSequence();
			//add keyframe no interpolation(current pos)
			KeyFrame kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = 0;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;
			seq.addPositionKeyFrame(kf);
			//hold position
			timeStamp = spriteCount * delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_NONE;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			kf.values[0] = currXPos;
			kf.values[1] = currYPos;
			kf.values[2] = 0;	
			seq.addPositionKeyFrame(kf);
			
			//move to screen center
			timeStamp += delay;
			kf = new KeyFrame();
			kf.interpolationType = KeyFrame.INTERPOLATION_ACCEL;
			kf.timestamp = timeStamp;
			kf.values  = new float[3];
			// The footer ends horizontally centered.
			kf.values[0] = screenCenter - sprite.getWidth() / 2;
			kf.values[1] = currYPos;
			kf.values[2] = 0;
			seq.addPositionKeyFrame(kf);
			//create controller and attach to sprite
			AnimationController controller = new AnimationController();
			controller.setControlledObject(sprite);
			controller.setSequence(seq);
			controller.setAnimationEnabled(true);
			_footer.animController =  controller;
			_footer.animSequence = seq;			
		}
		
	}

	@Override
	public void blit(FrameBuffer buffer) {
		// Assumes both lists have the same length, which addItem keeps.
		for(int i=0; i < _firstColSprites.size(); i++){
			_firstColSprites.get(i).sprite.blit(buffer);
			_secondColSprites.get(i).sprite.blit(buffer);
		}
		if(this._footer != null){
			this._footer.sprite.blit(buffer);
		}
	}
	
	public void dispose(){
		TextureManager.getInstance();
		for(int i=0; i < this._firstColSprites.size(); i++){
			_firstColSprites.get(i).sprite.dispose();
			_secondColSprites.get(i).sprite.dispose();
		}
		if(_footer!=null){
			_footer.sprite.dispose();
		}
	}

	@Override
	public void setAnimationEnabled(boolean isEnabled) {
		
	}

	@Override
	public void animate(int deltaT) {
		// Controllers exist only after createAnimations. Each stops on its own after its slide,
		// because none is set to loop.
		for(int i=0; i < this._firstColSprites.size(); i++){
			_firstColSprites.get(i).animController.animate(deltaT);
			_secondColSprites.get(i).animController.animate(deltaT);
		}
		if(_footer != null){
			_footer.animController.animate(deltaT);
		}
		
	}

	/**
	 * Must be called before createAnimations for the footer to be counted in the height and
	 * animated.
	 */
	public void addFooter(BlitableSprite sprite) {
		this._footer = new TextItem();
		_footer.sprite = sprite;
		_footer.height = sprite.getHeight() + this.VERTICAL_SPACING;
		_footer.textHeight = sprite.getHeight();
	}
	
	class TextItem{
		public BlitableSprite sprite;
		public AnimationController animController;
		public AnimationSequence animSequence;
		public int height;
		public String text;
		public int textHeight;
	}
}
