/*
 * Runs a creeper as a timed state machine driven by execute(), which is called with the elapsed
 * renderTime on each step. A pause counts down, then a random turn runs until the remaining angle
 * reaches zero. The creeper then walks along its facing for a random time: it stops at the
 * playfield edge, climbs or drops one level through the jump state, and pauses at larger height
 * steps. State changes, position steps and rotations are posted as events to the EventCollector.
 * The death state only counts down the time left until the next creation.
 */
package com.zr.minecraft.breaker;

import com.threed.jpct.SimpleVector;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RotateYObjectEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import java.util.Random;

public class Creeper extends BaseGameObject3D
{
    //==============================================================================
    //	Enum describing the possible Creeper states.
    //==============================================================================
    public static final int STATE_PAUSED = 0;
    public static final int STATE_MOVING = 1;
    public static final int STATE_ROTATING = 2;
    public static final int STATE_JUMPING = 3;
    public static final int STATE_DEATH = 4;
    //==============================================================================
    //	Static fields.
    //==============================================================================
    public static Random RAND_GEN = new Random();
    /**
     * Exclusive upper bounds, in renderTime units, for the random move and pause durations drawn
     * with nextInt.
     */
    private static final int MAX_MOVE_TIME = 8500;
    private static final int MAX_PAUSE_TIME = 1000;
    private static final float TWO_PI = 6.2831855f;
    private static final float PI = 3.1415927f;
    /**
     * Rates per unit of renderTime: at renderTime 16, a turn step is 0.016, a walk step is 0.096
     * times the facing component, and a jump step is 0.08 height units.
     */
    private static final float ROTATION_SPEED = 0.001f;
    private static final float MOVE_SPEED = 0.006f;
    private static final float JUMP_SPEED = 0.005f;
    //==============================================================================
    //	Private fields.
    //==============================================================================
    /**
     * * The current direction of the moving itm.
     */
    private SimpleVector _moveDirection;
    /**
     * * The angle was was specified as destination.
     */
    private float _destRotationAngle;
    /**
     * * Rotates left, if false rotates right.
     */
    private boolean _rotateLeft;
    /**
     * * Holds the remaining time of the next creation.
     */
    private int _nextCreationTimeLeft;
    /**
     * * Keeps the creeper's state.
     */
    private int _currentState;
    /**
     * * Holds the time remaining in the current action.
     */
    private int _actionTimeCounter;
    /**
     * Level index of the ground the creeper stands on, compared with getHeightFromPosition to
     * decide between walking, jumping and pausing.
     */
    private int _currentHeight;
    /**
     * Stored and returned as is; nothing here reads it.
     */
    private int _subType;

    //==============================================================================
    //	Constuctor.
    //==============================================================================

    public Creeper(int id)
    {
        super(id);
        _halfWidth = 2.4f;
        _halfHeight = 3.6000001f;
        // _actionTimeCounter is still 0, so the first execute call drops it to zero or below and
        // starts a rotation at once.
        _currentState = STATE_PAUSED;
        _moveDirection = new SimpleVector();
    }

    //==============================================================================
    //	Public methods.
    //==============================================================================

    public void execute(int renderTime, PlayfieldSimulator playfield, EventCollector eventCollector)
    {
        // At most one branch runs per call, so a transition made during this call takes effect
        // from the next call; an unrecognised state does nothing.
        if (_currentState == STATE_PAUSED)
        {
            _actionTimeCounter -= renderTime;

            //-----------------------------------------------------------------
            //	Preparing to rotate.
            //-----------------------------------------------------------------

            if (_actionTimeCounter <= 0)
                prepareRotationState(eventCollector);
        }

        //-----------------------------------------------------------------
        //	Move to the destination angle.
        //-----------------------------------------------------------------

        else if (_currentState == STATE_ROTATING)
            executeRotation(renderTime, eventCollector);

        //-----------------------------------------------------------------
        //	Moving the Creeper to the next position.
        //-----------------------------------------------------------------

        else if (_currentState == STATE_MOVING)
            executeMoving(renderTime, playfield, eventCollector);

        //-----------------------------------------------------------------
        //	Jumping up or down to the next level.
        //-----------------------------------------------------------------

        else if (_currentState == STATE_JUMPING)
            executeJumping(renderTime, eventCollector, playfield);

        //-----------------------------------------------------------------
        //	Decrementing the time left for the next creation.
        //-----------------------------------------------------------------

        else if (_currentState == STATE_DEATH)
            _nextCreationTimeLeft -= renderTime;
    }

    /**
     * Computes a tentative step and commits it only if it stays inside the playfield, shrunk by
     * the half extents, and lands on the same level or one level up or down.
     */
    private void executeMoving(long renderTime, PlayfieldSimulator playfield, EventCollector eventCollector)
    {
        //----------------------------------------------------------------------------------
        //	Continue the move until over the destination.
        //----------------------------------------------------------------------------------

        float dx = -_moveDirection.x * MOVE_SPEED * renderTime;
        // The direction's z component drives _pos.y, so _pos holds ground-plane coordinates; both
        // components are negated. Example: direction (0, 0, 1) with renderTime 16 gives dy =
        // -0.096.
        float dy = -_moveDirection.z * MOVE_SPEED * renderTime;
        float possibleX = _pos.x + dx;
        float possibleY = _pos.y + dy;

        //----------------------------------------------------------------------------------
        //	If the position is outside the playfield, stop moving and pause.
        //----------------------------------------------------------------------------------

        if (possibleX < playfield._playfieldSize.left + _halfWidth ||
            possibleX > playfield._playfieldSize.right - _halfWidth ||
            possibleY < playfield._playfieldSize.top + _halfHeight ||
            possibleY > playfield._playfieldSize.bottom - _halfHeight)
        {
            // The out-of-bounds step is discarded, so the creeper never leaves the shrunken
            // rectangle; it pauses instead.
            preparePauseState(eventCollector);
            return;
        }

        //----------------------------------------------------------------------------------
        //	Check the height level at the legs of the creeper.
        //----------------------------------------------------------------------------------

        int height = playfield.getHeightFromPosition(possibleX, possibleY);

        if (height == _currentHeight)
        {
            eventCollector.addEvent(new PositionChangeEvent(ID, possibleX, possibleY));

            _pos.set(possibleX, possibleY);

            //-----------------------------------------------------------------
            //	Pauses when the move time is over.
            //-----------------------------------------------------------------

            _actionTimeCounter -= renderTime;

            if (_actionTimeCounter <= 0)
                preparePauseState(eventCollector);
        } else if (height == _currentHeight + 1 || height == _currentHeight - 1)
        {
            // A one-level difference commits the step, adopts the new level and hands over to
            // executeJumping; the move timer is not decremented here, so the remaining walk time
            // carries over once the jump lands.
            _pos.set(possibleX, possibleY);

            eventCollector.addEvent(new PositionChangeEvent(ID, possibleX, possibleY));

            //-----------------------------------------------------------------
            //	The next level is one step up or down, so jump to it.
            //-----------------------------------------------------------------

            _currentHeight = height;
            _currentState = STATE_JUMPING;

            ChangeObjectStateEvent changeStateEvent = new ChangeObjectStateEvent();
            changeStateEvent.newState = STATE_JUMPING;
            changeStateEvent.objectId = (short)ID;

            eventCollector.addEvent(changeStateEvent);
        } else
        {
            // A larger height difference rejects the step and switches to pausing with a freshly
            // drawn pause time.
            preparePauseState(eventCollector);

            //-----------------------------------------------------------------
            //	The height difference is too big, so the creeper pauses.
            //-----------------------------------------------------------------

            _actionTimeCounter -= renderTime;

            if (_actionTimeCounter <= 0)
                preparePauseState(eventCollector);
        }
    }

    private void preapareMoveState(EventCollector eventCollector)
    {
        // The facing is captured once here, and executeMoving uses this vector for the whole walk.
        getRotationMatrix().getZAxis(_moveDirection);

        _currentState = STATE_MOVING;
        // Walk time is 0 to 8499; a draw of 0 ends the walk after the first same-level step.
        _actionTimeCounter = RAND_GEN.nextInt(MAX_MOVE_TIME);

        ChangeObjectStateEvent changeStateEvent = new ChangeObjectStateEvent();
        changeStateEvent.newState = STATE_MOVING;
        changeStateEvent.objectId = (short)ID;
        eventCollector.addEvent(changeStateEvent);
    }

    /**
     * _destRotationAngle holds the angle still to turn and moves toward zero by the same amount as
     * _rotationAngleY. Example: a target of 1.571 with renderTime 16 turns 0.016 per call and
     * finishes on the 99th call, possibly up to one step past the target.
     */
    private void executeRotation(long renderTime, EventCollector eventCollector)
    {
        float rotationValue = ROTATION_SPEED * renderTime;

        if (_rotateLeft)
        {
            _destRotationAngle += rotationValue;

            _rotationAngleY += rotationValue;

            if (_destRotationAngle >= 0.0f)
                preapareMoveState(eventCollector);
        } else
        {
            _destRotationAngle -= rotationValue;

            _rotationAngleY -= rotationValue;

            if (_destRotationAngle <= 0.0f)
                preapareMoveState(eventCollector);
        }

        // The rotation is applied and posted even on the call that switched to moving, so the
        // final angle reaches both the object and the event collector.
        rotateY(_rotationAngleY);

        eventCollector.addEvent(new RotateYObjectEvent(ID, _rotationAngleY));
    }

    private void preparePauseState(EventCollector eventCollector)
    {
        // Pause time is 0 to 999; execute ends the pause once the counter reaches zero or below.
        _actionTimeCounter = RAND_GEN.nextInt(MAX_PAUSE_TIME);
        _currentState = STATE_PAUSED;

        ChangeObjectStateEvent changeObjectStateEvent = new ChangeObjectStateEvent();
        changeObjectStateEvent.objectId = (short)ID;
        changeObjectStateEvent.newState = STATE_PAUSED;
        eventCollector.addEvent(changeObjectStateEvent);
    }

    private void prepareRotationState(EventCollector eventCollector)
    {
        _currentState = STATE_ROTATING;
        // Draws a relative turn in [-PI, PI). Example: nextFloat 0.75 gives 4.712 - 3.142 = 1.571,
        // which is positive, so _rotationAngleY decreases; a zero or negative draw makes it
        // increase.
        _destRotationAngle = RAND_GEN.nextFloat() * TWO_PI - PI;

        //-----------------------------------------------------------------
        //	Picks the rotation direction from the sign of the angle.
        //-----------------------------------------------------------------

        if (_destRotationAngle > 0.0f)
            _rotateLeft = false;
        else
            _rotateLeft = true;

        // No timer is set for this state; the turn ends by angle, not by time.
        eventCollector.addEvent(new ChangeObjectStateEvent(ID, STATE_ROTATING));
    }

    /**
     * Must match the level the creeper is placed on, because executeMoving compares each new
     * ground height against it.
     */
    public void setCurrentHeight(int height)
    {
        _currentHeight = height;
    }

    /**
     * Levels lie at _heightPos = -(level + 1) * box size, so higher levels are more negative. The
     * level derived from _heightPos by truncation is compared with _currentHeight, and the jump
     * continues until they match.
     */
    private void executeJumping(long renderTime, EventCollector eventCollector, PlayfieldSimulator playfield)
    {
        //-----------------------------------------------------------------
        //	We need to go either up or down, depending on the height of the
        //	creeper state and the destination height.
        //-----------------------------------------------------------------

        int destinationHeight = -(int)(_heightPos / Globals.BOX_SIZE) - 1;

        //-----------------------------------------------------------------
        //	Is the destination height reached?
        //-----------------------------------------------------------------

        if (destinationHeight == _currentHeight)
        {
            // Snaps to the exact height of the reached level. Example with box size B, climbing
            // from level 1 (-2B) to level 2: _heightPos decreases until it passes -3B, the derived
            // level becomes 2, and the position is set to -3B.
            _heightPos = -(destinationHeight + 1) * playfield.getBoxSize();

            _currentState = STATE_MOVING;

            eventCollector.addEvent(new ChangeObjectStateEvent(ID, STATE_MOVING));
        } else
        {
            float offset = JUMP_SPEED * renderTime;

            // A derived level below _currentHeight means the creeper must climb, which here means
            // decreasing _heightPos.
            if (destinationHeight < _currentHeight)
                offset = -offset;

            _heightPos += offset;
        }
    }

    public int getNextCreationTimeLeft()
    {
        // Decreases only while in STATE_DEATH; the value itself comes from
        // setNextCreationTimeLeft.
        return _nextCreationTimeLeft;
    }

    public void setNextCreationTimeLeft(int timeLeft)
    {
        _nextCreationTimeLeft = timeLeft;
    }

    public int getCurrentState()
    {
        return _currentState;
    }

    public void setCurrentState(int state)
    {
        // Sets the state alone: no event is posted and _actionTimeCounter keeps its old value.
        _currentState = state;
    }

    public int getCurrentHeight()
    {
        return _currentHeight;
    }

    public int getSubtype()
    {
        return _subType;
    }

    public void setSubtype(int subtype)
    {
        this._subType = subtype;
    }
}
