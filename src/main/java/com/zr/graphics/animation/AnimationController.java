/*
 * Plays one AnimationSequence on one IAnimatedObject using key frames and tweening. Each animate
 * call adds deltaT to an internal clock and then either wraps the clock or stops at the sequence
 * length. For each of the six tracks that has at least two key frames, it computes the values for
 * the current time and pushes them into the target through the matching setter. A run that does
 * not loop disables itself once it passes the end and notifies the event receiver.
 */
package com.zr.graphics.animation;

import java.util.ArrayList;

public class AnimationController implements IAnimatedElement {
	
	private IAnimationEventReceiver _animEventReceiver;
	private AnimationSequence _animSequence;
	private IAnimatedObject _controlledObject;
	private int _totalTime = 0;
	/**
	 * Output buffer shared by every track, sized for the widest ones: rotation and color use four
	 * values. Key frames with more values would overrun it.
	 */
	private float [] _tempValues = new float[4];
	private boolean _isLoop = false;
	private boolean _isEnabled = true;
	private int _id = 0;
	
	
	public void setAnimationTime(int time){
		this._totalTime = time;
	}
	public void setLoop(boolean isLoop){
		this._isLoop = isLoop;
	}
	
	public void setSequence(AnimationSequence sequence){
		this._animSequence = sequence;
		this.resetAnimation();
	}
	
	/**
	 * Animating by zero makes the target show the frame for time zero right away, rather than
	 * waiting for the next tick.
	 */
	public void resetAnimation(){
		this._totalTime = 0;
		this._isEnabled = true;
		this.animate(0);
	}
	public void setControlledObject(IAnimatedObject obj){
		this._controlledObject = obj;		
	}
	
	public IAnimatedObject getControlledObject(){
		return _controlledObject;
	}
	
	
	public boolean isEnabled() {
		return _isEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		this._isEnabled = enabled;
	}

	/** animates the controlled object to the current position (technique: key frames + default tweening)
	 */
	@Override
	public void animate(int deltaT) {
	
		if(!_isEnabled){
			return;
		}
		
		if(this._controlledObject == null)return;
		if(this._animSequence == null)return;
		
		_totalTime += deltaT;
			
		if(this._isLoop){
			// Looping wraps the time into the sequence length, e.g. length 1000 and time 1250
			// becomes 250; a sequence is never shorter than one, even after clear().
			_totalTime = _totalTime % this._animSequence.getSequenceTotalTime();				
		}
		else{
			// This final tick is still applied below. Past the last key frame, every track
			// resolves to its last frame, so the object settles on its end pose. Later calls
			// return early because the controller is now disabled, so the end event fires only
			// once.
			if(this._totalTime > this._animSequence.getSequenceTotalTime()){							
				this._isEnabled = false;
				if(_animEventReceiver != null)this._animEventReceiver.OnAnimationEnd(_controlledObject);				
			}							
		}
		
		//position
		ArrayList<KeyFrame> sequence = this._animSequence.getPositionTrack();	
		// A track with one key frame or none is skipped, so a single key frame never changes the
		// object.
		if(sequence.size() > 1){
			//get values for time t
			getTweeningValues(sequence, _tempValues);			
			//interpret result
			this._controlledObject.setPosition(_tempValues[0], _tempValues[1], _tempValues[2]);		
			
			}
		
		//rotation
		sequence = this._animSequence.getRotationTrack();		
		if(sequence.size() > 1){
			getTweeningValues(sequence, _tempValues);			
			this._controlledObject.setRotation(_tempValues[0], _tempValues[1], _tempValues[2], _tempValues[3]);			
		}
		
		//scale
		sequence = this._animSequence.getScaleTrack();		
		if(sequence.size() > 1){
			getTweeningValues(sequence, _tempValues);			
			
			//interpret result
			this._controlledObject.setScale(_tempValues[0], _tempValues[1], _tempValues[2]);			
		}
		//color
		sequence = this._animSequence.getColorTrack();		
		if(sequence.size() > 1){
			getTweeningValues(sequence, _tempValues);			
			
			//interpret result
			this._controlledObject.setColor(_tempValues[0], _tempValues[1], _tempValues[2], _tempValues[3]);			
		}
		//visibility
		sequence = this._animSequence.getVisibilityTrack();		
		if(sequence.size() > 1){
			getTweeningValues(sequence, _tempValues);			
			
			//interpret result
			if(_tempValues[0] > 0){
				this._controlledObject.setVisibility(true);
			}
			else{
				this._controlledObject.setVisibility(false);		
			}
		}
		//position offset
				sequence = this._animSequence.getPositionOffsetTrack();		
				if(sequence.size() > 1){
					getTweeningValues(sequence, _tempValues);			
					
					//interpret result
					this._controlledObject.setPositionOffsett(_tempValues[0], _tempValues[1], _tempValues[2]);							
				}
		
	}


	/**
	 * Finds the first key frame whose timestamp is later than the current time. Before the first
	 * frame or after the last, that frame's values are copied unchanged. Otherwise the result lies
	 * between the previous and next frames, shaped by the next frame's interpolation type. The
	 * track must be sorted by timestamp, and the next frame needs at least as many values as the
	 * previous one.
	 */
	private void getTweeningValues(ArrayList<KeyFrame> sequence, float[] _tempValues) {
		KeyFrame kf,prevKf, nextKf;
		float timeDiff,ti;
		
		//move to position on track
		int i=0;			
		for(i = 0;i < sequence.size();i++){
			if(_totalTime >= sequence.get(i).timestamp){
				continue;				
			}
			else{
				break;
			}
		}
		if(i == sequence.size()){
			kf = sequence.get(i - 1);			
			for(int k=0;k < kf.values.length;k++){
				_tempValues[k] = kf.values[k];
			}
			return;
		}
		if( i == 0){
			kf = sequence.get(0);			
			for(int k=0;k < kf.values.length;k++){
				_tempValues[k] = kf.values[k];
			}
			return;
		}
			
		prevKf = sequence.get(i - 1);
		nextKf = sequence.get(i);
		//check interpolation type (0: hold previous values)
		if(nextKf.interpolationType == KeyFrame.INTERPOLATION_NONE){
			for(int k=0;k < prevKf.values.length;k++){
				_tempValues[k] = prevKf.values[k];
			}
			return;
		}
		//calculate interpolation fraction
		timeDiff = (float)(nextKf.timestamp - prevKf.timestamp);
		ti = (float)(this._totalTime - prevKf.timestamp);
		
		// Here f is ti/timeDiff. Linear keeps t at 1. Accel uses t = f, so a move from 0 to 100
		// over 500 gives 25 at ti 250. Decel uses t = 2 - f and gives 75 at the same point. Bounce
		// uses t = 1 - f with four times the distance, so it reaches the next value (100) halfway
		// and falls back to the previous value at the end.
		float t =1;
		switch(nextKf.interpolationType){
			case KeyFrame.INTERPOLATION_ACCEL:t =1.0f / timeDiff* ti;break;
			case KeyFrame.INTERPOLATION_DECEL:t =2.0f- (1.0f / timeDiff * ti);break;
			case KeyFrame.INTERPOLATION_BOUNCE:t =1.0f- (1.0f / timeDiff * ti);break;
		}
		for(int k=0;k < prevKf.values.length;k++){
			switch(nextKf.interpolationType){			
			case KeyFrame.INTERPOLATION_LINEAR:	
			case KeyFrame.INTERPOLATION_ACCEL:	
			case KeyFrame.INTERPOLATION_DECEL:
				float xDiff = (nextKf.values[k] - prevKf.values[k]) / timeDiff;			
				_tempValues[k] = prevKf.values[k] + xDiff * ti * t;
				break;
			case KeyFrame.INTERPOLATION_BOUNCE:			
				xDiff = (nextKf.values[k] - prevKf.values[k]) * 4.0f / timeDiff;		
				_tempValues[k] = prevKf.values[k] + xDiff * ti * t;
				break;
			}
		}
	
	}
	
	
	public void setAnimEventReceiver(IAnimationEventReceiver receiver){
		this._animEventReceiver = receiver;
	}

	public AnimationSequence getCurrentSequence() {
		return this._animSequence;
		
	}

	public boolean isLooped() {
		return _isLoop;
	}

	public int getCurrentAnimTime() {
		return _totalTime;
	}

	@Override
	public void setAnimationEnabled(boolean isEnabled) {
		
	}
	
}
