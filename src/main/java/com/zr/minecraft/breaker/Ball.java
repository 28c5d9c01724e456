package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.os.SystemClock;

import com.zr.minecraft.breaker.messages.BallLostEvent;
import com.zr.minecraft.breaker.messages.BallWallBounce;
import com.zr.minecraft.breaker.messages.BatBallBounce;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import java.util.ArrayList;
import java.util.Random;

/**
 * Ball game object. Moves directly on game tick.
 */
public class Ball extends BaseGameObject
{

    /**
     * Ball current status enum. Used to define is this ball crazy,
     * lost or is there no status effect applied to it.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_LOST = 1;
    public static final int STATUS_INC_SPEED = 2;
    public static final int STATUS_CRAZY_BALL = 3;

    /* tick multiplier applied while ball has STATUS_INC_SPEED */
    public static final int SPEED_MULTIPLIER = 2;

    /* Ball movement direction described in vector form */
    private PointF _speed;

    /*current floating point scalar speed in speed vector */
    private float _ballSpeed;

    /** current ball status */
    private int _ballStatus;

    /** number of milliseconds until end of effect */
    private int _statusTimeLeast;

    /** current bat object on which ball is set as sticky. if no sticky effect or
     * ball was launched by player then null*/
    private Bat _stickyBat;

    /** current animation rotation angle for ball crazy effect*/
    private float _ballMoveAngle = 0f;

    /** relative offset that should be preserved while moving with sticky bat */
    private PointF _stickyOffset;

    /** ball radius in current level zone */
    private float _ballRadius;

    /* limits of the bounce direction angle */
    final float MIN_ANGLE = 0.12f;
    final float ANGLE_RANGE = 0.7f;

    /* bricks the ball collides with in the current tick */
    private ArrayList<CollisionInfo> _collidedBricksArray;

    public Ball(int ID)
    {
        super(ID);

        _speed = new PointF(0.6f, 0.2f);
        _ballSpeed = 0.028f;
        _speed.x *= _ballSpeed;
        _speed.y *= _ballSpeed;
        _ballRadius = Globals.BALL_RADIUS;
        _halfHeight = 1f;
        _halfWidth = 1f;
        _hasValidServerValues = false;
        _collidedBricksArray = new ArrayList<CollisionInfo>();

        _stickyOffset = new PointF();
    }

    /** Appies current speed vector to local coordinates. If server positioning
     *  is used in current game mode, then server will rewrite this values with
     *  results obtained from server stream.
     *
     * @param delta - elapsedTicks since last call, 1is 1ms
     * @param simulator - reference to playfield/level simulator
     * @param evCollector - events collector, used to send server events to clients
     */
    public void execute(int delta, PlayfieldSimulator simulator, final EventCollector evCollector)
    {
        // A lost ball stays frozen: it no longer moves, counts down its status or emits position
        // events.
        if (_ballStatus == STATUS_LOST)
            return;

        // decrement status use
        if (_statusTimeLeast > 0)
        {
            // The status timer runs on the real tick length, before any speed multiplier, so an
            // increased speed effect lasts the same wall time as any other.
            _statusTimeLeast -= delta;

            // Any timed status falls back to normal when its time runs out; a status set with zero
            // time left has no timer and stays until changed.
            if (_statusTimeLeast <= 0)
            {
                _ballStatus = STATUS_NORMAL;
            }
        }

        // increased speed status
        if (_ballStatus == STATUS_INC_SPEED)
        {
            // Doubling delta doubles the distance covered this tick without touching the speed
            // vector, so bounces keep the normal speed.
            delta *= SPEED_MULTIPLIER;
        }

        // check if ball is set to sticked bat with releasable status
        if (_stickyBat != null && _stickyBat.getHasAttachedSticky())
        {
            // While stuck, the ball follows the bat at the offset taken at contact, e.g. bat at
            // (10, 20) and offset (1.5, -2) gives (11.5, 18).
            _pos.x = _stickyBat.getPosition().x + _stickyOffset.x;
            _pos.y = _stickyBat.getPosition().y + _stickyOffset.y;

            PositionChangeEvent e = new PositionChangeEvent();
            e.posX = _pos.x;
            e.posY = _pos.y;
            e.objectId = (short) ID;
            evCollector.addEvent(e);
            // Wall, bat and brick checks are skipped while stuck, because the ball rides with the
            // bat instead of moving on its own.
            return;
        }
        else
        {
            if (_ballStatus == STATUS_CRAZY_BALL)
            {
                // At 0.004 per ms the wobble angle grows by 4 radians per second, so the
                // sine/cosine offset of up to 0.65 cycles about every 1.6 s.
                _ballMoveAngle += delta * 0.004f;
                // Crazy ball moves at 75% of its speed plus a wobble; the sign of the speed picks
                // the wobble direction, so it flips after each bounce.
                _pos.x += _speed.x * 0.75f * delta +
                          ((float) Math.sin(_ballMoveAngle * Math.signum(-_speed.x)))* 0.65f;
                _pos.y += _speed.y * 0.75f * delta +
                          ((float) Math.cos(_ballMoveAngle * Math.signum(-_speed.y)))* 0.65f;

            }
            else
            {
                _pos.x += _speed.x * delta;
                _pos.y += _speed.y * delta;
            }
        }

        // walls: bounce off them or lose the ball where there is no wall
        if (!simulator._hasRightWall)
        {
            // With no wall on this side, the ball is lost only once it is 6 units past the edge,
            // so it visibly leaves the field first.
            if (_pos.x > simulator._playfieldSize.right + Globals.BALL_OVERRUN_MARGIN)
            {
                BallLostEvent em = new BallLostEvent((short) ID);
                // Reports the ball count after this loss, assuming the simulator counter still
                // includes this ball.
                em.leftBalls = (byte)(simulator.getBallCounter() - 1);
                em.loosingBatEdge = Bat.ORIENTATION_RIGHT;
                evCollector.addEvent(em);

                // The edge number (3 right, 1 left, 0 bottom, 2 top) is the same as loosingBatEdge
                // in the event just sent.
                simulator.processBallLost(Bat.ORIENTATION_RIGHT, evCollector);
                _ballStatus = STATUS_LOST;
            }
        }
        else if (_pos.x + _ballRadius > simulator._playfieldSize.right)
        {
            // Flipping the sign keeps the speed magnitude; the ball is then placed just inside the
            // wall so it cannot cross it again on the next tick.
            _speed.x = -_speed.x;
            // fix position for right wall
            _pos.x = simulator._playfieldSize.right - _ballRadius;
            evCollector.addEvent(new BallWallBounce());
        }

        if (!simulator._hasLeftWall)
        {
            if (_pos.x < simulator._playfieldSize.left - Globals.BALL_OVERRUN_MARGIN)
            {
                BallLostEvent em = new BallLostEvent((short) ID);
                em.leftBalls = (byte)(simulator.getBallCounter() - 1);
                em.loosingBatEdge = Bat.ORIENTATION_LEFT;
                evCollector.addEvent(em);

                simulator.processBallLost(Bat.ORIENTATION_LEFT, evCollector);
                _ballStatus = STATUS_LOST;
            }
        }
        else if (_pos.x - _ballRadius < simulator._playfieldSize.left)
        {
            _speed.x = -_speed.x;
            // fix position for left wall
            _pos.x = simulator._playfieldSize.left + _ballRadius;

            evCollector.addEvent(new BallWallBounce());
        }

        if (!simulator._hasBottomWall)
        {
            if (_pos.y > simulator._playfieldSize.bottom + Globals.BALL_OVERRUN_MARGIN)
            {
                BallLostEvent em = new BallLostEvent((short) ID);
                em.leftBalls = (byte)(simulator.getBallCounter() - 1);
                em.loosingBatEdge = Bat.ORIENTATION_BOTTOM;
                evCollector.addEvent(em);

                simulator.processBallLost(Bat.ORIENTATION_BOTTOM, evCollector);
                _ballStatus = STATUS_LOST;
            }
        }
        else if (_pos.y + _ballRadius > simulator._playfieldSize.bottom)
        {
            _speed.y = -_speed.y;
            // fix position for bottom wall
            _pos.y = simulator._playfieldSize.bottom - _ballRadius;

            evCollector.addEvent(new BallWallBounce());
        }

        if (!simulator._hasTopWall)
        {
            if (_pos.y < simulator._playfieldSize.top - Globals.BALL_OVERRUN_MARGIN)
            {
                BallLostEvent em = new BallLostEvent((short) ID);
                em.leftBalls = (byte)(simulator.getBallCounter() - 1);
                em.loosingBatEdge = Bat.ORIENTATION_TOP;
                evCollector.addEvent(em);

                simulator.processBallLost(Bat.ORIENTATION_TOP, evCollector);
                _ballStatus = STATUS_LOST;
            }
        }
        else if (_pos.y - _ballRadius < simulator._playfieldSize.top)
        {
            _speed.y = -_speed.y;
            // fix position for top wall
            _pos.y = simulator._playfieldSize.top + _ballRadius;
            evCollector.addEvent(new BallWallBounce());
        }

        // check all bats
        Bat[] bats = simulator.getBats();
        // Every bat is tested; a later bat that also overlaps overrides the bounce set by an
        // earlier one.
        for (Bat currentBat : bats)
            checkBatCollision(currentBat, evCollector);

        // check collisions with bricks
        checkBrickCollisions(simulator, evCollector);

        PositionChangeEvent e = new PositionChangeEvent();
        e.posX = _pos.x;
        e.posY = _pos.y;
        e.objectId = (short) ID;
        evCollector.addEvent(e);
    }

    /**
     * Bounces the ball off one bat. The further the contact point is from the bat centre, the
     * flatter the return angle; may also make the ball stick.
     */
    private void checkBatCollision(Bat currentBat, final EventCollector evCollector)
    {
        // compare ball to bat
        PointF batPos = currentBat.getPosition();

        // dying bat is ignored
        if (currentBat.getCurrentStatus() == Bat.STATUS_KILLED)
            return;

        // asumption about position
        float batLeft = 0, batRight = 0, batTop = 0, batBottom = 0;

        // Orientations 0 and 2 lie along x, 1 and 3 along y, so half width and half height swap
        // for the bounds.
        switch (currentBat.getOrientation())
        {
            case Bat.ORIENTATION_BOTTOM:
            case Bat.ORIENTATION_TOP:
                batLeft = batPos.x - currentBat.getHalfWidth();
                batRight = batPos.x + currentBat.getHalfWidth();
                batTop = batPos.y - currentBat.getHalfHeight();
                batBottom = batPos.y + currentBat.getHalfHeight();
                break;
            case Bat.ORIENTATION_LEFT:
            case Bat.ORIENTATION_RIGHT:
                // swap width/height
                batLeft = batPos.x - currentBat.getHalfHeight();
                batRight = batPos.x + currentBat.getHalfHeight();
                batTop = batPos.y - currentBat.getHalfWidth();
                batBottom = batPos.y + currentBat.getHalfWidth();
                break;
        }

        // Box overlap between the ball's square bounds and the bat; edges that only touch still
        // count.
        if (_pos.x + _ballRadius >= batLeft &&
            _pos.x - _ballRadius <= batRight &&
            _pos.y + _ballRadius >= batTop &&
            _pos.y - _ballRadius <= batBottom)
        {
            float distance;
            float dirX;
            float dirY;

            switch (currentBat.getOrientation())
            {
                case Bat.ORIENTATION_BOTTOM:
                case Bat.ORIENTATION_TOP:

                    distance = _pos.x - batPos.x;
                    // in angle limits boundaries
                    dirX = distance / (currentBat.getHalfWidth() + _ballRadius) * ANGLE_RANGE;

                    // angle correction
                    if (dirX > 0)
                    {
                        // The minimum angle keeps the ball from going straight back along the bat
                        // normal; a centre hit (dirX 0) is pushed to -0.12.
                        dirX += MIN_ANGLE;
                    }
                    else
                    {
                        dirX -= MIN_ANGLE;
                    }

                    // The vector is kept at |x| + |y| = 1 before scaling, so _ballSpeed sets its
                    // size in that sense, not as a Euclidean length.
                    dirY = 1f - Math.abs(dirX);

                    if (_pos.y < batPos.y)
                    {
                        dirY = -dirY;
                        // The ball is moved out of the bat on the side it came from, so it is not
                        // detected inside the bat again on the next tick.
                        _pos.y = batPos.y - _ballRadius - currentBat.getHalfHeight();
                    }
                    else
                    {
                        _pos.y = batPos.y + _ballRadius + currentBat.getHalfHeight();
                    }

                    _speed.x = _ballSpeed * dirX;
                    _speed.y = _ballSpeed * dirY;

                    break;
                case Bat.ORIENTATION_LEFT:
                case Bat.ORIENTATION_RIGHT:
                    // counting angle for perpendicular bats
                    distance = _pos.y - batPos.y;
                    dirX = distance / (currentBat.getHalfWidth() + _ballRadius) * ANGLE_RANGE;

                    // angle correction
                    if (dirX > 0)
                    {
                        dirX += MIN_ANGLE;
                    }
                    else
                    {
                        dirX -= MIN_ANGLE;
                    }

                    dirY = 1f - Math.abs(dirX);

                    if (_pos.x < batPos.x)
                    {
                        dirY = -dirY;
                        // Perpendicular bats use half height as their thickness along x, matching
                        // the swapped bounds above.
                        _pos.x = batPos.x - _ballRadius - currentBat.getHalfHeight();
                    }
                    else
                    {
                        _pos.x = batPos.x + _ballRadius + currentBat.getHalfHeight();
                    }

                    // axes are swapped for perpendicular bats
                    _speed.x = _ballSpeed * dirY;
                    _speed.y = _ballSpeed * dirX;

                    break;
            }

            BatBallBounce e = new BatBallBounce();
            e.batObjectId = (short) currentBat.getObjectId();
            evCollector.addEvent(e);

            // check for sticky bat
            if (currentBat.getCurrentStatus() == Bat.STATUS_STICKY)
            {
                // attach ball to bat
                _stickyBat = currentBat;
                _stickyBat.setHasAttachedSticky(true);

                // offset to keep while the ball moves with the bat
                _stickyOffset.set(_pos.x - batPos.x, _pos.y - batPos.y);
            }
            else
            {
                // Touching any other bat ends the sticky link.
                _stickyBat = null;
            }
        }
    }

    /**
     *  Getter of ball radius
     * @return ball radius parameter
     */
    public float getBallRadius()
    {
        return _ballRadius;
    }

    public void setBallRadius(float ballRadius)
    {
        _ballRadius = ballRadius;
    }

    /**
     * Reverses ball direction according to collision type and moves the ball out of the collided box.
     * @param collisionInfo - collision with the box
     * @param collidedBricksArray - all collisions of the current tick
     */
    public void updateBallFromCollision(CollisionInfo collisionInfo, ArrayList<CollisionInfo> collidedBricksArray)
    {
        // Type 0 flips y, type 1 flips x, and type 2 lets the larger side of the overlap decide.
        // Each case also pushes the ball 0.01 past the brick edge it came from so it does not
        // touch again.
        switch (collisionInfo.collisionType)
        {
            case CollisionInfo.COLLISION_VERTICAL:
                // reverse Y direction

                if (_speed.y > 0)
                    _pos.y = collisionInfo.collidedBoxRect.top - _ballRadius - 0.01f;
                else
                    _pos.y = collisionInfo.collidedBoxRect.bottom + _ballRadius + 0.01f;

                _speed.y = -_speed.y;

                break;
            case CollisionInfo.COLLISION_HORIZONTAL:
                // reverse X direction
                if (_speed.x > 0)
                    _pos.x = collisionInfo.collidedBoxRect.left - _ballRadius - 0.01f;
                else
                    _pos.x = collisionInfo.collidedBoxRect.right + _ballRadius + 0.01f;

                _speed.x = -_speed.x;

                break;
            case CollisionInfo.COLLISION_BIDIRECTION:
                // looking if there are some bricks that ball also collide to immediately according to known info
                if (collidedBricksArray.size() > 1)
                {
                    // A same-row or same-column neighbour in this tick is merged into one wider
                    // overlap, so a flat wall of bricks bounces the ball like a single surface;
                    // the neighbour is then dropped.
                    CollisionInfo otherCollision = null;
                    // iterate through other collisions
                    for (CollisionInfo collInfo : collidedBricksArray)
                    {
                        // todo check case, when neighbour block is partially behind wall.
                        if ((collisionInfo.boxX == collInfo.boxX) & (collisionInfo.boxY != collInfo.boxY))
                        {
                            // if one of neighbour to this brick, then calculate result based on area
                            collisionInfo.collisionRectH += collInfo.collisionRectH;
                            otherCollision = collInfo;
                            break;
                        }
                        else if ((collisionInfo.boxY == collInfo.boxY) & (collisionInfo.boxX != collInfo.boxX))
                        {
                            // if one of neighbour to this brick, then calculate result based on area
                            collisionInfo.collisionRectW += collInfo.collisionRectW;
                            otherCollision = collInfo;
                            break;
                        }
                    }

                    if (otherCollision != null)
                    {
                        collidedBricksArray.remove(otherCollision);
                    }
                }

                // A taller-than-wide overlap means the ball hit a side face, so x is reversed; a
                // tie reverses y.
                if (collisionInfo.collisionRectH > collisionInfo.collisionRectW)
                {
                    // todo process the case when lots of bricks are disturbed i.e. directions are inverted many times
                    // reverse X direction
                    if (_speed.x > 0)
                        _pos.x = collisionInfo.collidedBoxRect.left - _ballRadius - 0.01f;
                    else
                        _pos.x = collisionInfo.collidedBoxRect.right + _ballRadius + 0.01f;

                    _speed.x = -_speed.x;
                }
                else
                {
                    // reverse Y direction
                    if (_speed.y > 0)
                        _pos.y = collisionInfo.collidedBoxRect.top - _ballRadius - 0.01f;
                    else
                        _pos.y = collisionInfo.collidedBoxRect.bottom + _ballRadius + 0.01f;

                    _speed.y = -_speed.y;
                }
                break;
        }
    }

    /**
     * Calculates collisions information when box coords and size, level offset params are current
     * @param playfieldSimulator - current playfield simulator
     * @param evCollector - events collector
     */
    private void checkBrickCollisions(final PlayfieldSimulator playfieldSimulator, final EventCollector evCollector)
    {
        // simple collision. 2 stages.
        // 1 - detecting move direction
        // 2 - detecting left/right collisions
        // calculate ball boundaries and find proper matrixes
        byte[][][] brickData = playfieldSimulator.getBrickData();
        // A level without brick data has nothing to collide with.
        if (brickData == null)
            return;

        // copy info
        float boxSize = playfieldSimulator.getBoxSize();
        float bricksOffsetX = playfieldSimulator.getBrickOffsetX();
        float bricksOffsetZ = playfieldSimulator.getBrickOffsetZ();

        final float left = _pos.x - bricksOffsetX;
        final float top = _pos.y - bricksOffsetZ;

        // check bounding area
        int centerX = (int) (left / boxSize);
        int centerY = (int) (top / boxSize);

        // is it out of bounds?
        if (centerX < 0 || centerX >= playfieldSimulator.getMapSizeX() || centerY < 0 || centerY >= playfieldSimulator.getMapSizeZ())
            return;

        // calculating borders
        int leftX = centerX <= 0 ? 0 : centerX - 1;
        int rightX = centerX >= playfieldSimulator.getMapSizeX() - 1 ? playfieldSimulator.getMapSizeX() - 1 : centerX + 1;
        int topY = centerY <= 0 ? 0 : centerY - 1;
        int bottomY = centerY >= playfieldSimulator.getMapSizeZ() - 1 ? playfieldSimulator.getMapSizeZ() - 1 : centerY + 1;

        CollisionInfo maxCollision = null;
        _collidedBricksArray.clear();

        // up to 3x3 boxes around ball center, fewer near the border
        for (int i = topY; i <= bottomY; i++)
        {
            for (int j = leftX; j <= rightX; j++)
            {
                // Brick data is indexed [x][layer][z]; only layer 0 is tested, and a zero there
                // means an empty cell.
                if  (brickData[j][0][i] == 0)
                    continue;

                // check for collision type (0 = vertical(y=0), 1 = horizontal(x=0) )
                final CollisionInfo collinfo = detectCollisionType(left,
                                                                   top,
                                                                   boxSize,
                                                                   bricksOffsetX,
                                                                   bricksOffsetZ,
                                                                   j,
                                                                   i);
                if (collinfo != null)
                {
                    _collidedBricksArray.add(collinfo);
                    // The last overlapping brick found in scan order starts the loop, not the
                    // largest one.
                    if (collinfo.collisionArea > 0)
                    {
                        maxCollision = collinfo;
                    }
                }
            }
        }

        if (_collidedBricksArray.size() > 0)
        {
            float maxArea = 0f;
            int currentCollisionIndexX = -1;
            int currentCollisionIndexY = -1;

            // while there are not processed collisions
            while (_collidedBricksArray.size() > 0)
            {
                if (maxCollision != null)
                {
                    currentCollisionIndexX = maxCollision.boxX;
                    currentCollisionIndexY = maxCollision.boxY;

                    updateBallFromCollision(maxCollision, _collidedBricksArray);
                    _collidedBricksArray.remove(maxCollision);

                    // send collision event to clients
                    playfieldSimulator.processBrickCollision(maxCollision.boxX, maxCollision.boxY, evCollector, true);
                }

                maxArea = 0f;
                maxCollision = null;

                // iterate thorough other collisions
                for (CollisionInfo collInfo : _collidedBricksArray)
                {
                    // ignore the same X and Y of previous collision
                    if (collInfo.boxX == currentCollisionIndexX || collInfo.boxY == currentCollisionIndexY)
                    {
                        _collidedBricksArray.remove(collInfo);
                        break;
                    }

                    float leftB = _pos.x - _ballRadius;
                    float rightB = _pos.x + _ballRadius;
                    float topB = _pos.y - _ballRadius;
                    float bottomB = _pos.y + _ballRadius;

                    // check if ball still collide to those bricks
                    if (rightB <= collInfo.collidedBoxRect.left ||
                        leftB >= collInfo.collidedBoxRect.right ||
                        bottomB <= collInfo.collidedBoxRect.top ||
                        topB >= collInfo.collidedBoxRect.bottom)
                    {
                        _collidedBricksArray.remove(collInfo);
                        break;
                    }

                    if (collInfo.collisionArea > maxArea)
                    {
                        maxArea = collInfo.collisionArea;
                        maxCollision = collInfo;
                    }
                }
            }
        }
    }

    /***
     * Checks collision type with described box in level
     */
    private CollisionInfo detectCollisionType(float left,
                                              float top,
                                              float boxSize,
                                              float bricksOffsetX,
                                              float bricksOffsetZ,
                                              final int i,
                                              final int j)
    {
        // check overall collision for this box
        float boxLeft = i * boxSize;
        float boxRight = boxLeft + boxSize;
        float boxTop = j * boxSize;
        float boxBottom = boxTop + boxSize;

        float leftB = left - _ballRadius;
        float rightB = left + _ballRadius;
        float topB = top - _ballRadius;
        float bottomB = top + _ballRadius;

        if (rightB >= boxLeft && leftB <= boxRight && bottomB >= boxTop && topB <= boxBottom)
        {
            // do collision
            CollisionInfo info = new CollisionInfo();

            // calculating collision rectangle
            float colRectLeft = Math.max(leftB, boxLeft);
            float colRectRight = Math.min(rightB, boxRight);
            float colRectTop = Math.max(topB, boxTop);
            float colRectBottom = Math.min(bottomB, boxBottom);

            float colRectW = colRectRight - colRectLeft;
            float colRectH = colRectBottom - colRectTop;

            info.boxX = i;
            info.boxY = j;

            info.collisionArea = colRectW * colRectH;
            info.collisionRectW = colRectW;
            info.collisionRectH = colRectH;

            // collided box coords
            info.collidedBoxRect.left = boxLeft + bricksOffsetX;
            info.collidedBoxRect.right = info.collidedBoxRect.left + boxSize;
            info.collidedBoxRect.top = boxTop + bricksOffsetZ;
            info.collidedBoxRect.bottom = info.collidedBoxRect.top + boxSize;

            // collision rect
            info.collisionRect.left = colRectLeft;
            info.collisionRect.right = colRectRight;
            info.collisionRect.top = colRectTop;
            info.collisionRect.bottom = colRectBottom;

            // looking on collision direction
            correctCollisionDirection2(info,
                                      boxLeft,
                                      boxRight,
                                      boxTop,
                                      boxBottom,
                                      leftB,
                                      rightB,
                                      topB,
                                      bottomB);

            return info;
        }
        return null;
    }

    /**
     * Randomizes the direction vector within the angle limits.
     */
    public void randomizeDirection()
    {
        // A seed from elapsed time gives the same direction for two calls within one millisecond.
        Random rnd = new Random(SystemClock.elapsedRealtime());

        // Angle lands in 0.12..0.82, so neither axis gets less than 0.18 of the unit sum and the
        // ball never moves straight along an axis.
        float angleMove = rnd.nextFloat() * ANGLE_RANGE + MIN_ANGLE;
        float dirY = 1f - angleMove;

        float dirX = rnd.nextBoolean() ? -angleMove : angleMove;
        dirY = rnd.nextBoolean() ? -dirY : dirY;

        _speed.x = _ballSpeed * dirX;
        _speed.y = _ballSpeed * dirY;
    }

    public void randomizeDirectionForStart()
    {
        Random rnd = new Random(SystemClock.elapsedRealtime());

        // looking for the direction with right angle
        float angleMove = rnd.nextFloat() * ANGLE_RANGE + MIN_ANGLE;
        // Y is always negative here, so the start direction is always upward; x picks its side at
        // random.
        float dirY = -1f + angleMove;
        float dirX = rnd.nextBoolean() ? -angleMove : angleMove;

        _speed.x = _ballSpeed * dirX;
        _speed.y = _ballSpeed * dirY;
    }

    /** Correction of ball movement direction. Version 2,
     * improved version with some cases of collisions.
     *
     * @param collisionInfo - information about current box and it's collision rect
     * @param left - left side of relative to map corner box
     * @param right - right side of box
     * @param top - top side of box
     * @param bottom - bottom side of box
     * @param leftB - left of ball bounds
     * @param rightB - right side of ball bounds
     * @param topB - top of ball bounds
     * @param bottomB - bottom of ball bounds
     */
    private void correctCollisionDirection2(CollisionInfo collisionInfo,
                                           float left,
                                           float right,
                                           float top,
                                           float bottom,
                                           float leftB,
                                           float rightB,
                                           float topB,
                                           float bottomB)
    {
        // which box edges are crossed by the ball
        boolean inBoxX1 = leftB < left && rightB > left;
        boolean inBoxX2 = leftB < right && rightB > right;

        boolean inBoxY1 = topB < top && bottomB > top;
        boolean inBoxY2 = topB < bottom && bottomB > bottom;

        if ((inBoxX1 || inBoxX2) && !inBoxY1 && !inBoxY2)
        {
            // only a vertical edge is crossed: horizontal collision
            collisionInfo.collisionType = CollisionInfo.COLLISION_HORIZONTAL;
        }
        else if ((inBoxY1 || inBoxY2) && !inBoxX1 && !inBoxX2)
        {
            // only a horizontal edge is crossed: vertical collision
            collisionInfo.collisionType = CollisionInfo.COLLISION_VERTICAL;
        }
        else
        {
            // corner crossed, decide by movement direction
            // moving right and down
            if (_speed.x > 0 && _speed.y > 0)
            {
                if (inBoxY2 && inBoxX1)
                {
                    collisionInfo.collisionType = CollisionInfo.COLLISION_HORIZONTAL;
                    return; // horizontal collision
                }

                if (inBoxY1 && inBoxX2)
                {
                    // vertical collision
                    collisionInfo.collisionType = CollisionInfo.COLLISION_VERTICAL;
                    return;
                }

                if (inBoxY1 && inBoxX1)
                {
                    // decided by collision area
                    collisionInfo.collisionType = CollisionInfo.COLLISION_BIDIRECTION;
                    return;
                }

                if (inBoxY2 && inBoxX2)
                {
                    return;
                }
            }

            // moving left and down
            if (_speed.x < 0 && _speed.y > 0)
            {
                if (inBoxY2 && inBoxX2)
                {
                    collisionInfo.collisionType = CollisionInfo.COLLISION_HORIZONTAL;
                    return; // horizontal collision
                }

                if (inBoxY1 && inBoxX2)
                {
                    // decided by collision area
                    collisionInfo.collisionType = CollisionInfo.COLLISION_BIDIRECTION;
                    return;
                }

                if (inBoxY1 && inBoxX1)
                {
                    // vertical collision
                    collisionInfo.collisionType = CollisionInfo.COLLISION_VERTICAL;
                    return;
                }

                if (inBoxY2 && inBoxX1)
                {
                    return;
                }
            }

            // moving left and up
            if (_speed.x < 0 && _speed.y < 0)
            {
                if (inBoxY2 && inBoxX1)
                {
                    collisionInfo.collisionType = CollisionInfo.COLLISION_VERTICAL;
                    return; // vertical collision
                }

                if (inBoxY2 && inBoxX2)
                {
                    // decided by collision area
                    collisionInfo.collisionType = CollisionInfo.COLLISION_BIDIRECTION;
                    return;
                }

                if (inBoxY1 && inBoxX2)
                {
                    collisionInfo.collisionType = CollisionInfo.COLLISION_HORIZONTAL;
                    return; // horizontal collision
                }
                if (inBoxY1 && inBoxX1)
                {
                    return;
                }
            }

            // moving right and up
            if (_speed.x > 0 && _speed.y < 0)
            {
                if (inBoxY2 && inBoxX1)
                {
                    // decided by collision area
                    collisionInfo.collisionType = CollisionInfo.COLLISION_BIDIRECTION;
                    return;
                }

                if (inBoxY2 && inBoxX2)
                {
                    // vertical collision
                    collisionInfo.collisionType = CollisionInfo.COLLISION_VERTICAL;
                    return;
                }

                if (inBoxY1 && inBoxX1)
                {
                    collisionInfo.collisionType = CollisionInfo.COLLISION_HORIZONTAL;
                    return; // horizontal collision
                }
            }
        }
    }

    /** Correction of ball movement direction. Version 1,
     * uses basic collision checking based on feature
     * that for all collisions only two (or one) boxes of 4
     * are active.
     *
     * @param collisionInfo - information about current box and it's collision rect
     * @param left - left side of relative to map corner box
     * @param right - right side of box
     * @param top - top side of box
     * @param bottom - bottom side of box
     * @param leftB - left of ball bounds
     * @param rightB - right side of ball bounds
     * @param topB - top of ball bounds
     * @param bottomB - bottom of ball bounds
     */
    private void correctCollisionDirection(CollisionInfo collisionInfo,
                                           float left,
                                           float right,
                                           float top,
                                           float bottom,
                                           float leftB,
                                           float rightB,
                                           float topB,
                                           float bottomB)
    {
        // which box edges are crossed by the ball
        boolean inBoxX1 = leftB < left && rightB > left;
        boolean inBoxX2 = leftB < right && rightB > right;

        boolean inBoxY1 = topB < top && bottomB > top;
        boolean inBoxY2 = topB < bottom && bottomB > bottom;

        // looking on movement direction
        // moving to right and if only right bounds have collisions
        if (inBoxX2 && _speed.x > 0)
        {
            // horizontal collision
            collisionInfo.collisionType = 0;
            return;
        }

        if (inBoxX1 && _speed.x < 0)
        {
            // horizontal collision
            collisionInfo.collisionType = 0;
            return;
        }

        // vertical move
        if (inBoxY1 && _speed.y < 0)
        {
            // vertical collision
            collisionInfo.collisionType = 1;
            return;
        }

        if (inBoxY2 && _speed.y > 0)
        {
            // vertical collision
            collisionInfo.collisionType = 1;
            return;
        }
    }

    public int getBallStatus()
    {
        return _ballStatus;
    }

    /**
     * Sets new ball status and resets the crazy ball angle.
     *
     * @param ballStatus - ball new status
     */
    public void setBallStatus(int ballStatus)
    {
        _ballStatus = ballStatus;
        // todo probably we need count time of status anyway?
        _ballMoveAngle = 0f;
    }

    /**
     * Current status remaining time in miliseconds.
     *
     * @return status remaining time in miliseconds
     */
    public int getStatusTimeLeast()
    {
        return _statusTimeLeast;
    }

    /**
     *
     * @param statusTimeLeast - remaining status time in miliseconds
     */
    public void setStatusTimeLeast(int statusTimeLeast)
    {
        _statusTimeLeast = statusTimeLeast;
    }

    public void releaseStickyBall()
    {
        _stickyBat = null;
    }

    public float getBallSpeed()
    {
        return _ballSpeed;
    }

    public void setBallSpeed(float ballSpeed)
    {
        this._ballSpeed = ballSpeed;
    }
}
