/*
 * Simulates a thrown axe that flies with a free velocity and breaks bricks on the playfield grid.
 * Each execute call moves the shot and then converts its position into brick grid cells using the
 * simulator's box size and brick offsets. When the shot enters an occupied cell, it hands up to
 * three cells along its direction of travel to the simulator's brick collision handling. After
 * that the shot becomes inactive. Leaving the bounds also deactivates it, without a removal event,
 * while a shot still in flight emits a position update.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.server.EventCollector;

public class AxeShot extends BaseGameObject {
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_INACTIVE = 1;

    public static final float MOVE_SPEED = 0.028f;

    private int _state;
    private PointF _moveDirectionSpeed;

    public AxeShot(int objectId, float x, float y)
    {
        super(objectId);

        _halfHeight = 1.f;
        // Half extents, so the collision box is a 2 by 2 square around _pos.
        _halfWidth = 1.0f;

        _moveDirectionSpeed = new PointF();
        _pos.set(x,y);
        _state = STATE_ACTIVE;
    }

    @Override
    public void execute(int timeSinceLastUpdate, PlayfieldSimulator playfieldSimulator, EventCollector eventCollector)
    {
        final byte[][][] bricks = playfieldSimulator.getBrickData();

        _pos.x += timeSinceLastUpdate * _moveDirectionSpeed.x;
        _pos.y += timeSinceLastUpdate * _moveDirectionSpeed.y;

        final RectF playfieldSize = playfieldSimulator._playfieldSize;

        // Without brick data the shot still moves, but it emits no event and stays active.
        if (bricks == null)
            return;

        // check out of bounds
        if (_pos.x < playfieldSize.left || _pos.x > playfieldSize.right || _pos.y < playfieldSize.top || _pos.y > playfieldSize.bottom) {
            // out of bounds
            _state = STATE_INACTIVE;
            return;
        }

        // Grid cells come from truncating the offset position divided by the box size. For
        // example, with offset 1 and box size 2, x = 6.5 gives (6.5 - 1) / 2 = 2.75, which becomes
        // column 2. Truncation toward zero also maps small negative values to column 0.
        final float playfieldBoxSize = playfieldSimulator.getBoxSize();
        final float offsetX = playfieldSimulator.getBrickOffsetX();
        final float offsetZ = playfieldSimulator.getBrickOffsetZ();
        final float brickXCoord = _pos.x - offsetX;
        final float brickZCoord = _pos.y - offsetZ;

        int brickX = (int) (brickXCoord / playfieldBoxSize);
        int brickZ = (int) (brickZCoord / playfieldBoxSize);

        // Only layer 0 of the brick array is checked, and a nonzero byte counts as an occupied
        // cell.
        if (brickX >= 0 && brickX < playfieldSimulator.getMapSizeX() && brickZ >= 0 && brickZ < playfieldSimulator.getMapSizeZ()
                && bricks[brickX][0][brickZ] != 0) {
            // The step follows the signs of the velocity, so a diagonal shot walks diagonally
            // through the grid.
            int deltaX = _moveDirectionSpeed.x > 0 ? 1 : 0;
            deltaX = _moveDirectionSpeed.x < 0 ? -1 : deltaX;
            int deltaZ = _moveDirectionSpeed.y < 0 ? -1 : 0;
            deltaZ = _moveDirectionSpeed.y > 0 ? 1 : deltaZ;
            // Up to three cells are processed, starting at the struck brick and going along the
            // direction of travel, but none past the edge of the map. For example, moving right from
            // (4,2) processes (4,2), (5,2) and (6,2).
            for (int c = 0; c < 3 && brickX >= 0 && brickX < playfieldSimulator.getMapSizeX()
                    && brickZ >= 0 && brickZ < playfieldSimulator.getMapSizeZ(); c++) {
                playfieldSimulator.processBrickCollision(brickX, brickZ, eventCollector, false);
                brickX += deltaX;
                brickZ += deltaZ;
            }

            // A striking shot ends its flight in this tick and emits no position update.
            _state = STATE_INACTIVE;
            return;
        }

        eventCollector.addEvent(new PositionChangeEvent(getObjectId(), _pos.x, _pos.y));
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    /**
     * Unlike Arrow, any velocity is accepted here, so diagonal and variable-speed throws are
     * possible.
     */
    public void setMoveDirectionSpeed(float x, float y) {
        _moveDirectionSpeed.set(x, y);
    }
}
