/*
 * Renders a bat by switching between two jPCT meshes, a normal one and a wide one, and by changing
 * the normal mesh's texture or transparency according to an animation sequence id. Switching
 * meshes hides one, shows the other, and copies the translation across so the bat keeps its place.
 * The axe, bow, killed and TNT sequences first revert from wide to normal, then alter the normal
 * mesh. Rotation is applied to the controlled object and its matrix is copied to both meshes so
 * they stay aligned.
 */
package com.zr.minecraft.breaker;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.zr.graphics.animation.AnimatedPropertiesObject;

public class BatGraphics extends AnimatedPropertiesObject {
    public static final int SEQ_NORMAL = 0;
    public static final int SEQ_WIDE_BAT = 1;
    public static final int SEQ_GOT_AXE = 2;
    public static final int SEQ_GOT_BOW = 3;
    public static final int SEQ_KILLED = 4;
    public static final int SEQ_GOT_TNT = 5;
    
    private Object3D _wideBat;
    private Object3D _normalBat;
    private String _normalTexture;
    private String _gotAxeTexture;
    private String _gotBowTexture;
    private String _gotTntTexture;
    
    public BatGraphics(Object3D normalBat, Object3D wideBat, String normalTexture, 
        String gotAxeTexture, String gotBowTexture, String gotTntTexture) {
        super(normalBat);   // initial controlled object is the normal bat
        _normalBat = normalBat;
        _wideBat = wideBat;
        
        _normalTexture = normalTexture;
        _gotAxeTexture = gotAxeTexture;
        _gotBowTexture = gotBowTexture;
        _gotTntTexture = gotTntTexture;
    }
    
    @Override
    public void setAnimationSequence(int animSequenceId, boolean force) {
        // A repeated id is ignored even when force is true.
        if (_currentSequenceId == animSequenceId) {
            return;
        }
       
        switch (animSequenceId) {
            case SEQ_NORMAL:
                // The mesh is swapped back only when the wide one is active, but the normal
                // texture is set in either case.
                if (_controlledObject == _wideBat) {
                    _controlledObject = _normalBat;
                    _wideBat.setVisibility(false);
                    _normalBat.setVisibility(true);
                    
                    // take over the wide bat's position
                    SimpleVector wideBatT = _wideBat.getTranslation();
                    setPosition(wideBatT.x, wideBatT.y, wideBatT.z);
                }
                
                _normalBat.setTexture(_normalTexture);
                break;
            case SEQ_WIDE_BAT:
                _controlledObject = _wideBat;
                
                // take over the normal bat's position
                SimpleVector normalBatT = _normalBat.getTranslation();
                // The wide mesh takes over the normal mesh's translation, so the bat does not jump
                // when it widens.
                setPosition(normalBatT.x, normalBatT.y, normalBatT.z);
                
                _wideBat.setVisibility(true);
                _normalBat.setVisibility(false);
                break;
            
            case SEQ_GOT_AXE:
                if (_currentSequenceId == SEQ_WIDE_BAT) {
                    // switch back to the normal bat first
                    setAnimationSequence(SEQ_NORMAL, false);
                }
                _normalBat.setTexture(_gotAxeTexture);
                break;
            case SEQ_GOT_BOW:
                if (_currentSequenceId == SEQ_WIDE_BAT) {
                    setAnimationSequence(SEQ_NORMAL, false);
                }
                _normalBat.setTexture(_gotBowTexture);
                break;
            case SEQ_KILLED:
                if (_currentSequenceId == SEQ_WIDE_BAT) {
                    setAnimationSequence(SEQ_NORMAL, false);
                }
                // The killed sequence keeps the current texture and only sets transparency 5 on
                // the normal mesh.
                _normalBat.setTransparency(5);
                break;
            case SEQ_GOT_TNT:
                if (_currentSequenceId == SEQ_WIDE_BAT) {
                    setAnimationSequence(SEQ_NORMAL, false);
                }
                _normalBat.setTexture(_gotTntTexture);
                break;
            default:
                // Unknown ids are passed to the superclass as -1, yet _currentSequenceId below
                // still records the requested id.
                super.setAnimationSequence(-1, force);
        }
        _currentSequenceId = animSequenceId;
    }
    
    @Override
    public void setRotation(float angle, float x, float y, float z) {
        super.setRotation(angle, x, y, z);
        
        // The matrix is read after the superclass update and copied to both meshes, so the hidden
        // one matches when the meshes are swapped.
        Matrix rotationMatrix = _controlledObject.getRotationMatrix();
        // apply the rotation to both
        _wideBat.setRotationMatrix(rotationMatrix);
        _normalBat.setRotationMatrix(rotationMatrix);
    }
}
