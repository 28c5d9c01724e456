/*
 * Adapts a 3D engine object to the animation interface so that an AnimationController can drive
 * it. The controller evaluates the chosen AnimationSequence on each animate call and calls back
 * into the setters here, which turn tweened values into translation, rotation, scale, transparency
 * and visibility changes on the wrapped Object3D. Sequences are registered with addSequence and
 * picked by list index through setAnimationSequence.
 */
package com.zr.graphics.animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.ArrayList;

public  class AnimatedPropertiesObject implements IAnimatedObject {

	protected ArrayList<AnimationSequence> _sequenceList;
	protected SimpleVector _currentPosition;
	/**
	 * Scratch vector reused by setRotation so each frame does not allocate a new axis vector.
	 */
	private SimpleVector _tmpVector = new SimpleVector();
	protected int _currentSequenceId;
	protected AnimationController _animController = new AnimationController();
	protected Object3D _controlledObject;
	private int _objectId;
	
	
	/** creates an animated objects of the specified 3D "type"
	 * 
	 * @param controlledObject the 3D object
	 */
	public AnimatedPropertiesObject(Object3D controlledObject){
		// Registers this wrapper as the controller's target; until a sequence is set, the
		// controller's animate returns without doing anything.
		this._animController.setControlledObject(this);
		_sequenceList = new ArrayList<AnimationSequence>();
		_controlledObject = controlledObject;
		_currentPosition = controlledObject.getTranslation();
	}
	
	public void addSequence(AnimationSequence sequence){
		_sequenceList.add(sequence);
	}

	@Override
	public void setAnimationEnabled(boolean isEnabled) {
		_animController.setEnabled(isEnabled);
	}

	@Override
	public boolean getAnimationEnabled() {
		return _animController.isEnabled();
	}

	@Override
	public void setPosition(float x, float y, float z) {
		_controlledObject.clearTranslation();
		_controlledObject.translate(x,y,z);	
		// Records the base position that setPositionOffsett adds its offsets to.
		_currentPosition.set(x,y,z);		
	
	}


	@Override
	public void setAnimationSequence(int sequenceId, boolean animationLooped) {
		// sequenceId is an index into the order in which sequences were added, and an index
		// outside that range throws. Setting the sequence rewinds the controller to time zero and
		// applies the first frame at once.
		_animController.setSequence(_sequenceList.get(sequenceId));
		_animController.setLoop(animationLooped);
		_animController.setEnabled(true);	
		_currentSequenceId = sequenceId;		
	}

	@Override
	public void animate(int deltaT) {
		_animController.animate(deltaT);	
	}

	@Override
	public int getAnimationSequence() {
		return _currentSequenceId;
	}

	@Override
	public boolean isAnimationLooped() {
		return _animController.isLooped();
	}
	@Override
	public void setAnimationLooped(boolean looped){
		_animController.setLoop(looped);
	}	
	
	
	@Override
	public float getAnimationSpeed() {
		return 0;
	}
	@Override
	public void setAnimationSpeed(float animSpeed) {
		
	}


	@Override
	public void setScale(float xScale, float yScale, float zScale) {
		_controlledObject.setScale(xScale);		
	}

	@Override
	public void setRotation(float angle, float xAxis, float yAxis, float zAxis) {
		// Clearing first makes the rotation absolute, so each frame replaces the previous angle
		// instead of adding to it.
		_controlledObject.clearRotation();
		_tmpVector.set(xAxis, yAxis, zAxis);
		_controlledObject.rotateAxis(_tmpVector, angle);		
	}

	@Override
	public void setColor(float red, float green, float blue, float alpha) {
		_controlledObject.setTransparency((int)alpha);
		_controlledObject.setTransparencyMode(0);
	}

	@Override
	public void setVisibility(boolean visible) {
		_controlledObject.setVisibility(visible);
		
	}

	@Override
	public boolean isVisible() {
		return _controlledObject.getVisibility();
	}

	@Override
	public IAnimatedObject cloneObject() {
		// The clone gets a cloned 3D object but shares the same AnimationSequence instances, so
		// editing a sequence later affects both objects.
		AnimatedPropertiesObject obj = new AnimatedPropertiesObject(_controlledObject.cloneObject());
		if(_controlledObject.getShader() != null){
			obj._controlledObject.setShader(_controlledObject.getShader());
		}
		for(AnimationSequence sequence : _sequenceList){
			obj.addSequence(sequence);
		}
		
		return obj;
	}

	@Override
	public void addToWorld(World world) {
		world.addObject(_controlledObject);
	}

	@Override
	public void removeFromWorld(World world) {
		world.removeObject(_controlledObject);		
	}

	@Override
	public void setPositionOffsett(float x, float y, float z) {
		// Offsets are not accumulated; they are added to the base position each time. With a base
		// of (10,0,0) and an offset of (2,3,0), the object ends at (12,3,0).
		_controlledObject.clearTranslation();
		_controlledObject.translate(_currentPosition.x + x,_currentPosition.y + y,_currentPosition.z + z);
	}

	@Override
	public void setTexture(String textureName) {
		_controlledObject.setTexture(textureName);
	}

	@Override
	public void setAnimEventReceiver(IAnimationEventReceiver animEventReceiver) {
		this._animController.setAnimEventReceiver(animEventReceiver);		
	}

	@Override
	public SimpleVector getPosition() {
		return _controlledObject.getTranslation();
	}

	public Object3D getControlledObject() {
		return _controlledObject;
	}

	@Override
	public void resetAnimation() {
		_animController.resetAnimation();		
	}
	@Override
	public int getID() {
		return _objectId;
	}
	@Override
	public void setID(int id) {
		_objectId = id;
	}
	@Override
	public void resetRotation() {
		_controlledObject.clearRotation();		
	}

}
