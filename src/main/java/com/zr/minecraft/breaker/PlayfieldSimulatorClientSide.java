/*
 * Keeps a client-side copy of the playfield, driven by batches of server events and smoothed
 * between them. `processServerEvents` records new server positions and rotations and applies brick
 * removals to the chunk manager. It also stages other events in two lists so they reach the
 * `EventCollector` on a later frame. `simulateClientSide` runs per frame and interpolates each
 * object from its previous to its server position by the time since the last batch. Both methods,
 * and `removeObjectById`, hold one fair lock over the shared object map and event lists.
 * `createFromConfig` must run before `restart`, since it alone assigns the bats and level
 * descriptor.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zr.graphics.animation.IAnimatedObject;
import com.zr.minecraft.breaker.messages.BrickDestroyedEvent;
import com.zr.minecraft.breaker.messages.CreateNewObjectEvent;
import com.zr.minecraft.breaker.messages.GameEndEvent;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.LevelEndEvent;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectFromScene;
import com.zr.minecraft.breaker.messages.RotateYObjectEvent;
import com.zr.minecraft.breaker.server.EventCollector;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PlayfieldSimulatorClientSide {

	public static final int STATE_SIMULATING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_STOPED = 2;
	public static final int STATE_RESTART = 3;
	
	/**
	 * Only `STATE_STOPED` (set in `create`) and `STATE_SIMULATING` (set by `start`) are assigned
	 * here; `simulateClientSide` does nothing while stopped.
	 */
	private int _currentState;
	
	/**
	 * Events that `simulateClientSide` hands to the collector on its next run, after which the
	 * list is cleared.
	 */
	private ArrayList<GameEvent> _currentEvents;
	/**
	 * Staging list: events land here during one server batch and move to `_currentEvents` when the
	 * next batch arrives.
	 */
	private ArrayList<GameEvent> _nextEvents;
	public RectF _playfieldSize;
	
	private Ball _ball;

	private Bat [] _bats;
	
	public boolean _hasLeftWall;
	public boolean _hasRightWall;
	public boolean _hasTopWall;
	public boolean _hasBottomWall;
	
	/**
	 * Fair lock, so the network-update path and the per-frame path take turns in arrival order.
	 */
	private ReentrantLock _playfieldLocker;

	private LevelDescriptor _currentLevelDescriptor;
	private SparseArray<BaseGameObject> _createdObjects; // contains reference to all living objects with acess by ID
	private long _lastUpdateFromServer;
	/**
	 * Tick of the newest batch. Objects whose own update tick is older were missing from that
	 * batch and are snapped, not interpolated.
	 */
	private int _lastServerTick;


	/**
	 * Leaves `_bats` unset; `createFromConfig` must follow before bats are simulated or `restart`
	 * is called.
	 */
	public PlayfieldSimulatorClientSide(float boxSize) {
		create(boxSize);
	}
	
	public void createFromConfig(NewGameConfig config, float boxSize,
			LevelDescriptor levelDescriptor) {
		_currentLevelDescriptor = levelDescriptor;
		_boxSize = boxSize;
		// Map dimensions come from the level data's nesting, in x, y, z order. They assume at
		// least one entry in each of the first two levels.
		_mapSizeX = _currentLevelDescriptor.levelData.length;
		_mapSizeY = _currentLevelDescriptor.levelData[0].length;
		_mapSizeZ = _currentLevelDescriptor.levelData[0][0].length;
		
		// Centres the brick grid on the origin. For example, 20 columns with `boxSize` 2.5 give an
		// offset of -25, so grid x 0 starts at world x -25.
		_brickOffsetX = -(float)_mapSizeX / 2 * boxSize;
		_brickOffsetZ = -(float)_mapSizeZ / 2 * boxSize; 
		
		// Resets the ball, event lists, walls and object map. The offsets above are untouched
		// because `create` does not write them.
		create(boxSize);
		
		prepareBall(levelDescriptor.startBallX, levelDescriptor.startBallY);

		// One bat per configured player, each registered in the object map under its player object
		// ID.
		_bats = new Bat[config.players.length];
		for (int i = 0; i < _bats.length; i++) {
			_bats[i] = new Bat(config.players[i].playerObjectId, Globals.BAT_WIDTH, Globals.BAT_HEIGHT, config.players[i].playerPosition);
			_createdObjects.put(_bats[i].ID, _bats[i]);
		}
		prepareBatsPositions();
	}
	
	/**
	 * Builds a fresh playfield of 50 by 50 units centred on the origin. Only the ball is
	 * registered here, and the state starts stopped.
	 */
	private void create(float boxSize) {
		_playfieldSize = new RectF(-25, -25, 25, 25);
		_playfieldLocker = new ReentrantLock(true);
		_ball = new Ball(0);
		
		_currentEvents = new ArrayList<GameEvent>();
		_nextEvents = new ArrayList<GameEvent>();
		
		// The bottom side starts open; `prepareBatsPositions` opens each further side that gets a
		// bat.
		_hasLeftWall = true;
		_hasRightWall = true;
		_hasTopWall = true;
		_hasBottomWall = false;
		
		_createdObjects = new SparseArray<BaseGameObject>();

		_createdObjects.put(_ball.ID, _ball);
		
		_currentState = STATE_STOPED;
		_lastServerTick = 0;
	}
	
	/**
	 * Must be called with the chunk manager that owns the rendered bricks, since brick removals
	 * are applied to it directly.
	 */
	public void processServerEvents(GameEventSet eventSet, BrickChunkManager chunkManager) {
		_playfieldLocker.lock();
		
		// Timestamp that drives the per-frame interpolation coefficient in `simulateClientSide`.
		_lastUpdateFromServer = SystemClock.uptimeMillis();
		_lastServerTick = eventSet.tick;
		
		// move old events to current events list
		for (GameEvent event : _nextEvents) {
			// Events staged by the previous batch become visible to the next `simulateClientSide`
			// call.
			_currentEvents.add(event);
		}
		_nextEvents.clear();
		
		boolean chunksUpdateRequired = false;
		// Position and rotation events update objects in place and are not forwarded. Every other
		// event is forwarded, either at once or one batch later.
		for (GameEvent event : eventSet.events) {
			
			if (event instanceof PositionChangeEvent) {
				PositionChangeEvent ev = (PositionChangeEvent)event;
				BaseGameObject obj = _createdObjects.get(ev.objectId);
				if (obj != null) {
					// Called before the new server position is stored, so it acts on the values
					// left by the previous batch. Objects unknown to the map are ignored.
					obj.makeServerParametersCurrent();
					obj.setServerPos(ev.posX, ev.posY);
					obj.setLastServerUpdateTick(eventSet.tick);
				}
				
			} else if (event instanceof RotateYObjectEvent) {
					// The rotation is only stored and flagged here. It reaches the animation in
					// `executeMovableObject3DClientSide`, which then clears the flag.
					RotateYObjectEvent ev = (RotateYObjectEvent)event;
					BaseGameObject3D obj3D = (BaseGameObject3D)_createdObjects.get(ev.objectId);
					if (obj3D != null) {
						obj3D.setRotationAngleY(ev.angle);
						obj3D.setServerRotationValid(true);
					}
			} else {
				// if not position change event
				if (event instanceof BrickDestroyedEvent) {
					// Many bricks can go in one batch; dirty chunks are rebuilt once after the
					// loop instead of per brick.
					BrickDestroyedEvent ev = (BrickDestroyedEvent)event;
					chunkManager.removeBox(ev.ix, ev.iy, ev.iz);
					chunksUpdateRequired = true;
				} 
				
				if (event instanceof CreateNewObjectEvent) {
					processCreateNewObjectEvent((CreateNewObjectEvent)event);
				} 
				
				if (event instanceof RemoveObjectEvent) {
					RemoveObjectEvent ev = (RemoveObjectEvent)event;
					// Wraps the removed object so the scene can drop its model. It is staged only
					// if the ID was still registered, so a duplicate removal is ignored.
					RemoveObjectFromScene eventToScene = new RemoveObjectFromScene();
					eventToScene.gameObj = _createdObjects.get(ev.objectId);
					if (eventToScene.gameObj != null) {
						_createdObjects.remove(ev.objectId);
						_nextEvents.add(eventToScene);
					}
					
				} else if (event instanceof LevelEndEvent) {
					// Level and game end events skip staging and reach the collector on the very
					// next frame.
					_currentEvents.add(event);
					
				} else if (event instanceof GameEndEvent) {
					_currentEvents.add(event);
				
				// add all events to next event list without previously checking!!!	
				} else {
					// Brick-destroyed and create-object events also fall through to here, so they
					// are forwarded as well as applied.
					_nextEvents.add(event);
				}
				
			}
		}
		if (chunksUpdateRequired) {
			chunkManager.updateDirtyChunks();
		}
		_playfieldLocker.unlock();
	}

	/**
	 * Unknown object types are ignored. BONUS_ITEM takes its second coordinate from `posZ`; the
	 * other types use `posY`.
	 */
	private void processCreateNewObjectEvent(CreateNewObjectEvent event) {
		switch (event.objectType) {
		case GameObjectTypes.ARROW: {
			Arrow createdObj = new Arrow(event.objectId, event.posX, event.posY);
			createdObj.setMoveDirection(event.addParam);
			_createdObjects.append(event.objectId, createdObj);
		} break;
		
		case GameObjectTypes.AXE_SHOT: {
			AxeShot createdObj = new AxeShot(event.objectId, event.posX, event.posY);
			_createdObjects.append(event.objectId, createdObj);
		} break;
		
		case GameObjectTypes.BONUS_ITEM: {
			BonusItem createdObj = new BonusItem(event.objectId, 0, 0, event.addParam);
			createdObj.setPosition(event.posX, event.posZ);
			createdObj.setServerPos(event.posX, event.posZ);
			_createdObjects.append(createdObj.ID, createdObj);
		} break;
		
		// The creeper's height is read from the brick grid at creation, so `setBrickData` must
		// already have been called.
		case GameObjectTypes.CREEPER: {
			Creeper createdObj = new Creeper(event.objectId);
			createdObj.setPosition(event.posX, event.posY);
			createdObj.setServerPos(event.posX, event.posY);
			createdObj.setHeightPos(getHeightFromPosition(event.posX, event.posY));
			createdObj.setSubtype(event.addParam);
			_createdObjects.append(event.objectId, createdObj);
		} break;
		
		case GameObjectTypes.TNT_SHOT: {
			TntShot createdObj = new TntShot(event.objectId, event.posX, event.posY);
			_createdObjects.append(event.objectId, createdObj);
		} break;
			
		} // switch event.objectType end
	}
	
	/**
	 * Returns before locking when stopped, so no events are delivered in that state.
	 */
	public void simulateClientSide(EventCollector eventCollector) {
		if (_currentState == STATE_STOPED)
			return;
		
		_playfieldLocker.lock();
		
		// Milliseconds since the last batch divided by 50. For example, 25 ms gives 0.5, and
		// anything over 50 ms gives more than 1, which makes every object snap to its server
		// values.
		float interpolationCoeficient =   (SystemClock.uptimeMillis() - _lastUpdateFromServer) / 50.0f;
		
		executeBallsClientSide(interpolationCoeficient);
		
		executeBatsClientSide(interpolationCoeficient);
		
		executeOtherObjectClientSide(interpolationCoeficient);
		
		// put to event list all of posible info about changed playfield or/and controller
		eventCollector.addEventRange(_currentEvents);
		
		// Cleared under the lock so events added by a concurrent `processServerEvents` are not
		// lost between hand-off and clear.
		_currentEvents.clear();
		
		_playfieldLocker.unlock();
	}
	
	//
	// private methods

	private void executeBatsClientSide(float interpolationCoeficient) {
		// The batch is overdue, so each bat with valid server values jumps straight to them.
		if (interpolationCoeficient > 1) {
			for (Bat b : _bats) {
				if (b.isServerValuesValid() == true) {
					b.makeServerParametersCurrent();
					PointF goodPosition = b.getPosition();
					b.getAnimObj().setPosition(goodPosition.x, Globals.BAT_POSY, goodPosition.y);
				}
			}
			
		} else {
			for (Bat b : _bats) {
				if (b.isServerValuesValid()) {
					// This bat was missing from the latest batch, so it is snapped instead of
					// blended toward a stale target.
					if (b.getLastServerUpdateTick() < _lastServerTick) {
						b.makeServerParametersCurrent();
						PointF goodPosition = b.getPosition();
						b.getAnimObj().setPosition(goodPosition.x, Globals.BAT_POSY, goodPosition.y);
					} else {
						// Linear blend: from (0,0) toward server (4,2) at coefficient 0.5, the bat
						// moves to (2,1). The 3D model is placed at the fixed bat height.
						PointF oldPosition = b.getPreviousPos();
						PointF serverPosition = b.getServerPos(); 
						float goodPositionX = oldPosition.x + (serverPosition.x - oldPosition.x) * interpolationCoeficient;
						float goodPositionY = oldPosition.y + (serverPosition.y - oldPosition.y) * interpolationCoeficient;
						b.setPosition(goodPositionX, goodPositionY); 
						b.getAnimObj().setPosition(goodPositionX, Globals.BAT_POSY, goodPositionY);						
					}
				}
			}
		}
	}

	private void executeBallsClientSide(float interpolationCoeficient) {
		// Unlike the bats and the ≤1 branch, this snap does not check `isServerValuesValid`.
		if (interpolationCoeficient > 1) {
			_ball.makeServerParametersCurrent();
			PointF goodPosition = _ball.getPosition();
			_ball.getAnimObj().setPosition(goodPosition.x, Globals.BALL_POSY, goodPosition.y);

		} else {	
			if (_ball.isServerValuesValid() == false) {
				return;
			}
			PointF oldPosition  = _ball.getPreviousPos();
			PointF serverPosition = _ball.getServerPos();
			float goodPositionX = oldPosition.x + (serverPosition.x - oldPosition.x) * interpolationCoeficient;
			float goodPositionY = oldPosition.y + (serverPosition.y - oldPosition.y) * interpolationCoeficient;
			_ball.setPosition(goodPositionX, goodPositionY); 
			_ball.getAnimObj().setPosition(goodPositionX, Globals.BALL_POSY, goodPositionY);
		}
	}
	
	public SparseArray<BaseGameObject> getCreatedObjectsList() {
		return _createdObjects;
	}
	
	public BaseGameObject getObjectById(int Id) {
		return _createdObjects.get(Id);
	}

	public void start() {
		_currentState = STATE_SIMULATING;
	}

	public void restart() {
		// Uses the level descriptor saved by `createFromConfig`.
		prepareBall(_currentLevelDescriptor.startBallX, _currentLevelDescriptor.startBallY);
		prepareBatsPositions();
	}

	/**
	 * Sets both the local and the server position to the start point, so the first interpolation
	 * does not slide the ball from an old spot. The model is moved only if it already exists.
	 */
	private void prepareBall(float posX, float posY) {
		_ball.setBallStatus(Ball.STATUS_NORMAL);
		_ball.setPosition(posX, posY);
		_ball.setServerPos(posX, posY);
		_ball.randomizeDirection();
		if (_ball.getAnimObj() != null) {
			_ball.getAnimObj().setPosition(posX, Globals.BALL_POSY, posY);
		}
	}
	
	/**
	 * Places each bat a margin inside its side of the playfield. A bat on the left, right or top
	 * also removes that wall. The start point is saved as both the base and the server position.
	 */
	private void prepareBatsPositions() {
		for (int i = 0; i < _bats.length; i++) {
			switch (_bats[i].getOrientation()) {
			case PlayerCamera.ORIENTATION_BOTTOM:
				_bats[i].setPosition(0, _playfieldSize.bottom - Globals.BAT_MARGIN);
				break;
				
			case PlayerCamera.ORIENTATION_LEFT:
				_bats[i].setPosition(_playfieldSize.left + Globals.BAT_MARGIN, 0);
				_hasLeftWall = false;
				break;
				
			case PlayerCamera.ORIENTATION_RIGHT:
				_bats[i].setPosition(_playfieldSize.right - Globals.BAT_MARGIN, 0);
				_hasRightWall = false;
				break;
				
			case PlayerCamera.ORIENTATION_TOP:
				_hasTopWall = false;
				_bats[i].setPosition(0, _playfieldSize.top + Globals.BAT_MARGIN);
				break;
			}
			
			PointF startPosition = _bats[i].getPosition();
			_bats[i].setBasePosition(startPosition.x, startPosition.y);
			_bats[i].setServerPos(startPosition.x, startPosition.y);
			
			if (_bats[i].getAnimObj() != null) {
				_bats[i].getAnimObj().setPosition(startPosition.x, Globals.BAT_POSY, startPosition.y);
			}
		}
	}

	private void executeMovableObjectClientSide(float interpolationCoeficient, BaseGameObject gameObject) {
		if (interpolationCoeficient > 1) {
			if (gameObject.isServerValuesValid()) {
				gameObject.makeServerParametersCurrent();
				PointF goodPosition = gameObject.getPosition();
				IAnimatedObject anObj = gameObject.getAnimObj();
				if (anObj != null) {
					anObj.setPosition(goodPosition.x, Globals.DEFAULT_OBJECTS_POSY, goodPosition.y);
				}
			}
			
		} else {
			if (gameObject.isServerValuesValid() == true) {
				if (gameObject.getLastServerUpdateTick() < _lastServerTick) {
					gameObject.makeServerParametersCurrent();
					PointF goodPosition = gameObject.getPosition();
					IAnimatedObject anObj = gameObject.getAnimObj();
					if (anObj != null) {
						anObj.setPosition(goodPosition.x, Globals.DEFAULT_OBJECTS_POSY, goodPosition.y);
					}
				} else {
					PointF oldPosition = gameObject.getPreviousPos();
					PointF serverPosition = gameObject.getServerPos(); 
					float goodPositionX = oldPosition.x + (serverPosition.x - oldPosition.x) * interpolationCoeficient;
					float goodPositionY = oldPosition.y + (serverPosition.y - oldPosition.y) * interpolationCoeficient;
					gameObject.setPosition(goodPositionX, goodPositionY);
					IAnimatedObject anObj = gameObject.getAnimObj();
					if (anObj != null) {
						anObj.setPosition(goodPositionX, Globals.DEFAULT_OBJECTS_POSY, goodPositionY);
					}						
				}
			}
		}
	}

	/**
	 * The ball and bats have their own update paths. 3D objects also get rotation and terrain
	 * height; all others use the height-offset path.
	 */
	private void executeOtherObjectClientSide(float interpolationCoeficient) {
		BaseGameObject obj;
		for (int i = 0, count = _createdObjects.size(); i < count; i++) {
			obj = _createdObjects.valueAt(i);
			if (!(obj instanceof Bat) 
				&& !(obj instanceof Ball)) 
			{
				if (obj instanceof BaseGameObject3D) {
					executeMovableObject3DClientSide(interpolationCoeficient, (BaseGameObject3D)obj);
				} else {
					executeMovableObjectWithHeight(interpolationCoeficient, obj);
				}
			}
		}
	}
	
	/**
	 * Same snap and blend rules as for the bats, but the model's height follows the brick surface
	 * under the object.
	 */
	private void executeMovableObjectWithHeight(float interpolationCoeficient, BaseGameObject gameObject) {
		if (interpolationCoeficient > 1) {
			if (gameObject.isServerValuesValid()) {
				gameObject.makeServerParametersCurrent();
				PointF goodPosition = gameObject.getPosition();
				IAnimatedObject anObj = gameObject.getAnimObj();
				if (anObj != null) {
					// The model sits 2 units in negative Y from the grid height; 3D objects use
					// the height without this offset.
					float animHeight = getHeightFromPosition(goodPosition.x, goodPosition.y) -2;
					anObj.setPosition(goodPosition.x, animHeight, goodPosition.y);
				}
			}
			
		} else {
			if (gameObject.isServerValuesValid() == true) {
				if (gameObject.getLastServerUpdateTick() < _lastServerTick) {
					gameObject.makeServerParametersCurrent();
					PointF goodPosition = gameObject.getPosition();
					IAnimatedObject anObj = gameObject.getAnimObj();
					if (anObj != null) {
						float animHeight = getHeightFromPosition(goodPosition.x, goodPosition.y) -2;
						anObj.setPosition(goodPosition.x, animHeight, goodPosition.y);
					}
				} else {
					PointF oldPosition = gameObject.getPreviousPos();
					PointF serverPosition = gameObject.getServerPos(); 
					float goodPositionX = oldPosition.x + (serverPosition.x - oldPosition.x) * interpolationCoeficient;
					float goodPositionY = oldPosition.y + (serverPosition.y - oldPosition.y) * interpolationCoeficient;
					gameObject.setPosition(goodPositionX, goodPositionY);
					IAnimatedObject anObj = gameObject.getAnimObj();
					if (anObj != null) {
						float animHeight = getHeightFromPosition(goodPositionX, goodPositionY) -2;
						anObj.setPosition(goodPositionX, animHeight, goodPositionY);
					}						
				}
			}
		}
	}

	
	
	/**
	 * Brick grid indexed [x][y][z]. It is read with the map sizes taken from the level descriptor,
	 * so it must match those dimensions.
	 */
	private byte[][][] _brickData;
	private int _mapSizeX;
	private int _mapSizeY;
	private int _mapSizeZ;
	private float _brickOffsetX;
	private float _brickOffsetZ;
	private float _boxSize;
	

	public void setBrickData(byte[][][] brickData) {
		_brickData = brickData;
	}
	
	/**
	 * Turns a world x/z into a grid cell and returns the height of its highest non-empty brick, or
	 * 0 outside the grid or over an empty column. For example, with offset -25 and `boxSize` 2.5,
	 * x = 1 gives local 26 and column 10; if its top brick is at y 2, the result is -7.5.
	 */
	private float getHeightFromPosition(float posX, float posZ) {
		float localX = posX - _brickOffsetX;
		float localZ = posZ - _brickOffsetZ;
		// Rounded down, so positions just below the map edge give index -1 and height 0.
		int ix = (int)Math.floor(localX / _boxSize);
		int iz = (int)Math.floor(localZ / _boxSize);
		
		if (ix < 0 || ix >= _mapSizeX 
			|| iz < 0 || iz >= _mapSizeZ) 
		{
			return 0;
		} 
			
		// Scans from the top layer down, so the first non-zero byte is the surface.
		for (int iy = _mapSizeY -1; iy >= 0; iy--)
		{
			if (_brickData[ix][iy][iz] != 0) {
				// Heights grow in negative Y, one box size per layer, counted to the top face of
				// the brick.
				return -(iy+1) * _boxSize;
			}
		}
		return 0;
	}

	private boolean _hasTemporaryEnabledWalls;
	
	public boolean getHasTemporaryEnabledWalls() {
		return _hasTemporaryEnabledWalls;
	}

	public void setHasTemporaryEnabledWalls(boolean value) {
		_hasTemporaryEnabledWalls = value;
	}

	/**
	 * A pending server rotation is applied before the position. If the model does not exist yet,
	 * the method returns and leaves the flag set, so the rotation and movement wait for a later
	 * frame.
	 */
	private void executeMovableObject3DClientSide(float interpolationCoeficient, BaseGameObject3D gameObject3D) {
		if (gameObject3D.isServerRotationValid()) {
			if (gameObject3D.getAnimObj() != null) {
				gameObject3D.getAnimObj().setRotation(gameObject3D.getRotationAngleY(), 0, -1, 0);
				gameObject3D.setServerRotationValid(false);
			} else {
				return;
			}
		}
		if (interpolationCoeficient > 1) {
			if (gameObject3D.isServerValuesValid()) {
				gameObject3D.makeServerParametersCurrent();
				PointF goodPosition = gameObject3D.getPosition();
				IAnimatedObject anObj = gameObject3D.getAnimObj();
				if (anObj != null) {
					float animHeight = getHeightFromPosition(goodPosition.x, goodPosition.y);
					anObj.setPosition(goodPosition.x, animHeight, goodPosition.y);
				}
			}
			
		} else {
			if (gameObject3D.isServerValuesValid() == true) {
				if (gameObject3D.getLastServerUpdateTick() < _lastServerTick) {
					gameObject3D.makeServerParametersCurrent();
					PointF goodPosition = gameObject3D.getPosition();
					IAnimatedObject anObj = gameObject3D.getAnimObj();
					float animHeight = getHeightFromPosition(goodPosition.x, goodPosition.y);
					if (anObj != null) {
						anObj.setPosition(goodPosition.x, animHeight, goodPosition.y);
					}
				} else {
					PointF oldPosition = gameObject3D.getPreviousPos();
					PointF serverPosition = gameObject3D.getServerPos(); 
					float goodPositionX = oldPosition.x + (serverPosition.x - oldPosition.x) * interpolationCoeficient;
					float goodPositionY = oldPosition.y + (serverPosition.y - oldPosition.y) * interpolationCoeficient;
					float animHeight = getHeightFromPosition(goodPositionX, goodPositionY);
					// The 3D object stores its height along with x and z, so its own position
					// matches the model's.
					gameObject3D.setPosition(goodPositionX, animHeight, goodPositionY);
					IAnimatedObject anObj = gameObject3D.getAnimObj();
					if (anObj != null) {
						anObj.setPosition(goodPositionX, animHeight, goodPositionY);
					}						
				}
			}
		}
	}

	/**
	 * Takes the simulation lock so the map is not changed while `simulateClientSide` is iterating
	 * over it.
	 */
	public void removeObjectById(BaseGameObject gameObject) {
		_playfieldLocker.lock();
		_createdObjects.remove(gameObject.ID);
		_playfieldLocker.unlock();
	}

}
