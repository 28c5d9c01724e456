/*
 * Holds the key frames of one animation in six separate tracks, each kept sorted by timestamp as
 * frames are added. It also keeps the latest timestamp across all tracks as the sequence length,
 * which AnimationController uses for looping and for detecting the end.
 */
package com.zr.graphics.animation;

import java.util.ArrayList;

public class AnimationSequence {

	private ArrayList<KeyFrame> _position = new ArrayList<KeyFrame>();
	private ArrayList<KeyFrame> _rotation = new ArrayList<KeyFrame>();
	private ArrayList<KeyFrame> _scale = new ArrayList<KeyFrame>();
	private ArrayList<KeyFrame> _color = new ArrayList<KeyFrame>();
	private ArrayList<KeyFrame> _visibility = new ArrayList<KeyFrame>();
	private ArrayList<KeyFrame> _positionOffset = new ArrayList<KeyFrame>();
	/**
	 * Starts at one and only grows until clear, so the controller's modulo never divides by zero.
	 */
	private int _sequenceTotalTime = 1;
	
	
	public AnimationSequence() {
	}
	
	public int getSequenceTotalTime(){
		return _sequenceTotalTime;
	}
	
	public void clear(){
		_position.clear();
		_rotation.clear();
		_scale.clear();
		_color.clear();
		_visibility.clear();
		_positionOffset.clear();
		// A cleared sequence is back to the starting length of one, so looping it still wraps.
		_sequenceTotalTime = 1;
	}
	
	/**
	 * Returns the live list; adding to it directly skips both the sorted insert and the length
	 * update.
	 */
	public ArrayList<KeyFrame> getPositionTrack(){
		return _position;
	}
	public ArrayList<KeyFrame> getRotationTrack(){
		return _rotation;
	}
	public ArrayList<KeyFrame> getScaleTrack(){
		return _scale;
	}
	public ArrayList<KeyFrame> getColorTrack(){
		return _color;
	}
	public ArrayList<KeyFrame> getVisibilityTrack(){
		return _visibility;
	}
	public ArrayList<KeyFrame> getPositionOffsetTrack(){
		return _positionOffset;
	}
	public void addPositionKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._position,keyFrame);
	}
	public void addRotationKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._rotation,keyFrame);
	}
	public void addScaleKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._scale,keyFrame);
	}
	public void addColorKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._color,keyFrame);
	}
	public void addVisibilityKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._visibility,keyFrame);
	}
	public void addPositionOffsetKeyFrame(KeyFrame keyFrame){
		addKeyFrame(this._positionOffset,keyFrame);
	}
	
	/**
	 * Inserts before the first frame with a later timestamp, so frames with equal timestamps keep
	 * the order in which they were added. Adding frames at 1000, 0 and 500 leaves the track sorted
	 * as 0, 500, 1000, with a length of 1000.
	 */
	private void addKeyFrame(ArrayList<KeyFrame> track, KeyFrame keyFrame){
		//check where the position oft the keyframe in the list is based on the timestamp
		for(int i=0;i < track.size();i++){
			if(track.get(i).timestamp > keyFrame.timestamp){
				track.add(i, keyFrame);
				
				if(keyFrame.timestamp > this._sequenceTotalTime){
					this._sequenceTotalTime = keyFrame.timestamp;
				}
				return;
			}
		}
		track.add(keyFrame);
		
		if(keyFrame.timestamp > this._sequenceTotalTime){
			this._sequenceTotalTime = keyFrame.timestamp;
		}
		
	}
}
