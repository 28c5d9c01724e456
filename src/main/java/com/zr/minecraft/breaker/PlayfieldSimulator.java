/*
 * Runs the breakout simulation on a 50 by 50 playfield centred on the origin, with a
 * three-dimensional grid of brick bytes, one ball, up to four bats (one per edge), falling
 * bonuses, creepers and axe, arrow and TNT shots. Client input is queued by processClientEvents
 * under a fair lock and applied at the start of the next simulate tick. That tick then steps bats,
 * ball, bonuses, creepers and shots in a fixed order and reports each visible change as a message
 * added to the EventCollector. Object ids come from one shared counter, and the ball, bats and
 * bonuses are kept in an id map. createFromLevelDescriptor must run before simulating, because
 * restart and height lookups read the descriptor it stores. A lost ball, a cleared level or game
 * over changes the state, and ticking stops until start is called again.
 */
package com.zr.minecraft.breaker;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zr.minecraft.breaker.messages.BallBounceNoDestruct;
import com.zr.minecraft.breaker.messages.BrickDestroyedEvent;
import com.zr.minecraft.breaker.messages.ChangeBatStatusEvent;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.CreateNewObjectEvent;
import com.zr.minecraft.breaker.messages.EnableDisableWallsEvent;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.IncreaseLivesEvent;
import com.zr.minecraft.breaker.messages.PlayerActionFire;
import com.zr.minecraft.breaker.messages.PlayerInclinationChangeEvent;
import com.zr.minecraft.breaker.messages.PlayerMoveEvent;
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectEvent;
import com.zr.minecraft.breaker.messages.ScoreChangeEvent;
import com.zr.minecraft.breaker.messages.StoreOffsetEvent;
import com.zr.minecraft.breaker.server.ClientEventSet;
import com.zr.minecraft.breaker.server.EventCollector;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Playfield 50 x 50 game coordinates based
 * all positions counted from center, like
 * for 0.0 position you have -25 left, 25
 * right, top -25 bottom 25
 * 
 */
public class PlayfieldSimulator {
	/**
	 * One of the STATE_ constants below; simulate does nothing unless this is STATE_SIMULATING.
	 */
	private int _currentState;
	public final static int STATE_SIMULATING = 0;
	public final static int STATE_PAUSED = 1;
	
	public final static int STATE_STOPED = 2;
	public final static int STATE_RESTART = 3;	
	
	public final static int STATE_LEVEL_END = 4;
	
	public final static int STATE_GAME_OVER = 5;
	
	public final static int PLAYFIELD_GAMEMODE_NORMAL = 0;
	public final static int PLAYFIELD_GAMEMODE_BATTLE = 1;
	
	
	/**
	 * Cell value for a brick that bounces the ball but is never cleared and is not counted toward
	 * level completion.
	 */
	public final static int BRICK_UNDESTRUCTIBLE = 16;
	
	// 50x50 at the moment 
	public RectF _playfieldSize;
	/**
	 * Fair reentrant lock. It guards the event queue and the id map across the network thread and
	 * the simulation thread. Because it is reentrant, getGameObjectById can lock again while
	 * simulate already holds it.
	 */
	private ReentrantLock _playfieldLocker;
	
	private Bat[] _bats;
	/**
	 * Id map of the ball, the bats and the bonuses; creepers and shots are not entered here.
	 */
	private SparseArray<BaseGameObject> _createdObjects;
	private Ball _ball;
	/**
	 * Next id to hand out; the ball takes id 0, so bats, bonuses, creepers and shots all draw from
	 * this counter starting at 1.
	 */
	private int _objectIdGen;
		
	/**
	 * Indexed [x][layer][z]; layer 0 is the one the ball hits, higher layers drop down as bricks
	 * below are cleared.
	 */
	private byte[][][] _brickData;
	private int _mapSizeX;
	private int _mapSizeY;
	private int _mapSizeZ;
	
	/**
	 * World coordinate of the grid's left (x) and near (z) edge, chosen so the grid is centred on
	 * the origin.
	 */
	private float _brickOffsetX;
	private float _brickOffsetZ;
	
	private float _boxSize;
	public boolean _hasLeftWall;
	public boolean _hasRightWall;
	public boolean _hasTopWall;
	public boolean _hasBottomWall;
	
	// store orignal for cases like: bonus brick destroyed
	// walls will be bounding until the bon expires
	private boolean _hasTemporaryEnabledWalls;
	private boolean _hasTopWallOrig;
	private boolean _hasBottomWallOrig;
	private boolean _hasLeftWallOrig;
	private boolean _hasRightWallOrig;
		
	private Random _rnd;
	
	private ArrayList<ClientEventSet> _clientEvents;
	
	private int _lastServerTick;
	
	private long _lastUpdateFromServer;

	/**
	 * Index into Globals.BALL_SPEED_LEVELS; it rises by one per full minute of simulated time and
	 * is reset to 0 by prepareBall.
	 */
	private int _ballSpeedLevel;
	
	final float BONUS_SIZE = 1.6f;
	final float BONUS_MOVE_SPEED = 0.02f;
	
	/**
	 * Remaining milliseconds of the walls bonus; 0 means inactive.
	 */
	private int _bonusLeastTime;
	
	private ArrayList<BonusItem> _bonuses;
	// dont modify, just copy ref here 
	private LevelDescriptor _currentLevelDescriptor;
	
	/**
	 * Simulated milliseconds since the level was loaded or restarted; it drives the ball speed
	 * level.
	 */
	private int _simulationTimeTotal;
	private int _totalScore;
	
	private ArrayList<AxeShot> _axeShots;	
	private ArrayList<AxeShot> _axeToRemove;
	
	private Creeper[] _creepers;
	
	private ArrayList<Arrow> _arrows;
	private ArrayList<Arrow> _arrowsToRemove;
	
	private ArrayList<TntShot> _tntShot;
	private ArrayList<TntShot> _tntToRemove;
	
	private int _gameMode;
	/**
	 * Remaining balls (lives); reaching 0 after a loss ends the game.
	 */
	private int _ballCounter;
	/**
	 * Destructible bricks still in the grid; when it reaches 0 in normal mode the level ends.
	 */
	private int _levelBrickCount;
	
	/**
	 * Builds the playfield without bats; the three-argument constructor also creates them.
	 */
	public PlayfieldSimulator(float boxSize, int gameMode) {
		create(boxSize);
		_gameMode = gameMode;
	}
	
	/**
	 * Creates batCount bats after the base setup, so their ids are 1..batCount.
	 */
	public PlayfieldSimulator(int batCount, float boxSize, int gameMode) {
		create(boxSize);
		createPlayers(batCount);
		_gameMode = gameMode;
	}
	
	/**
	 * Loads a level. Monsters and shot lists are reset first, then the grid and the ball. The
	 * descriptor's levelData array is kept by reference and edited in place as bricks are
	 * destroyed.
	 */
	public void createFromLevelDescriptor(LevelDescriptor levelDescriptor) {
		_simulationTimeTotal = 0;
		prepareMonsters();
		
		_axeShots.clear();
		_arrows.clear();
		_tntShot.clear();
		
		setBrickData(levelDescriptor.levelData);							
		prepareBall(levelDescriptor.startBallX, levelDescriptor.startBallY);
		
		_currentLevelDescriptor = levelDescriptor;
	}
	
	/**
	 * Takes the grid dimensions from the array, so each dimension must be non-empty. It counts the
	 * destructible bricks across all layers, not only layer 0.
	 */
	private void setBrickData(byte[][][] levelData) {
		_mapSizeX = levelData.length;
		_mapSizeY = levelData[0].length;
		_mapSizeZ = levelData[0][0].length;
		
		// prepare offset
		_brickOffsetX = (-_mapSizeX / 2.0f) * _boxSize;
		// Example: 10 columns of box size 2 give an offset of -10, so the grid spans -10 to 10 on
		// x.
		_brickOffsetZ = (-_mapSizeZ / 2.0f) * _boxSize;
		
		_brickData = levelData;
		
		_levelBrickCount = 0;
		
		// sum up level bricks
		for (int j = 0; j < _mapSizeY; j++) {
			for (int k = 0; k < _mapSizeZ; k++) {
				for (int i = 0; i < _mapSizeX; i++) {
					if (_brickData[i][j][k] != 0 && _brickData[i][j][k] != BRICK_UNDESTRUCTIBLE) {
						++_levelBrickCount;
					}
				}
			}
		}		
	}

	private void prepareBall(float startBallX, float startBallY) {
		// Resets the ball to its start point with a random starting direction and the first speed
		// level; the render object is moved too when one is attached.
		_ball.setBallStatus(Ball.STATUS_NORMAL);
		_ball.setPosition(startBallX, startBallY);
		_ball.setServerPos(startBallX, startBallY);
		_ball.randomizeDirectionForStart(); 			
		if (_ball.getAnimObj() != null)
			_ball.getAnimObj().setPosition(startBallX, Globals.BALL_POSY, startBallY);
		_ballSpeedLevel = 0;
		_ball.setBallSpeed(Globals.BALL_SPEED_LEVELS[_ballSpeedLevel]);
	}
	
	/**
	 * Shared setup for both constructors. It creates the playfield rectangle, the lock, the ball
	 * with id 0, all lists and the fixed pool of creepers. Left, right and top walls start enabled
	 * and bottom disabled; placing bats later removes the wall on each bat's edge.
	 */
	private void create(float boxSize) {
		_playfieldSize = new RectF(-25.0f, -25.0f, 25.0f, 25.0f);
		_playfieldLocker = new ReentrantLock(true);
		_ball = new Ball(0);
		_objectIdGen = 1; // start from 1
		
		_hasLeftWall = true;
		_hasRightWall = true;
		_hasTopWall = true;
		_hasBottomWall = false;
		
		_createdObjects = new SparseArray<BaseGameObject>();		
		_createdObjects.put(_ball.ID, _ball);
		_currentState = STATE_STOPED; // stop by default
		_clientEvents = new ArrayList<ClientEventSet>();
		_lastServerTick = 0;
		_boxSize = boxSize;
		
		// Seeded from the uptime clock, so bonus rolls and spawn points differ from run to run.
		_rnd = new Random(SystemClock.elapsedRealtime());
		_objectsToRemove = new ArrayList<BaseGameObject>();
		_bonuses = new ArrayList<BonusItem>();
		
		_axeShots = new ArrayList<AxeShot>();
		_axeToRemove = new ArrayList<AxeShot>();
		
		_creepers = new Creeper[Globals.MAX_CREEPER_COUNT];
		
		_arrows = new ArrayList<Arrow>();
		_arrowsToRemove = new ArrayList<Arrow>();
		
		_tntShot = new ArrayList<TntShot>();
		_tntToRemove = new ArrayList<TntShot>();
				
		for (int i = 0; i < _creepers.length; i++) {
			// Creepers are pooled; id -1 marks a slot that is not in play.
			_creepers[i] = new Creeper(-1);
		}
		
		prepareMonsters();
	}
	
	/**
	 * Bats are assigned edges in the order bottom, top, left, right. One player gets the bottom
	 * edge and two face each other, and a count above four would overrun the orientation table.
	 */
	private void createPlayers(int playerCount) {
		final int orientations[] = { Bat.ORIENTATION_BOTTOM, Bat.ORIENTATION_TOP, Bat.ORIENTATION_LEFT, Bat.ORIENTATION_RIGHT };
		
		_bats = new Bat[playerCount];
		
		for (int i = 0; i < playerCount; i++) {
			_bats[i] = new Bat(_objectIdGen++, Globals.BAT_WIDTH, Globals.BAT_HEIGHT, orientations[i]);
			_createdObjects.put(_bats[i].ID, _bats[i]);
		}		
		
		prepareBatsPositions();
	}
	
	/**
	 * One simulation tick of timeElapsed milliseconds, run entirely under the lock. Queued client
	 * input is applied before anything moves, so this tick's fire and move commands affect this
	 * tick's collisions.
	 */
	public void simulate(int timeElapsed, EventCollector eventCollector) {
		if (_currentState != STATE_SIMULATING)
			return;
		
		_playfieldLocker.lock();
		
		// Walls bonus countdown; on expiry the saved wall layout comes back and clients are told
		// the walls are off.
		if (_bonusLeastTime > 0) {
			_bonusLeastTime -= timeElapsed;
			if (_bonusLeastTime <= 0) {
				_bonusLeastTime = 0;
				restoreWalls();
				eventCollector.addEvent(new EnableDisableWallsEvent(false /* enable */));
			}
		}
		
		processClientEventsQueue(eventCollector);
		executeBats(timeElapsed, eventCollector);
		_ball.execute(timeElapsed, this, eventCollector);
		executeBonuses(timeElapsed, eventCollector);
		executeCreepers(timeElapsed, eventCollector);
		executeAxes(timeElapsed, eventCollector);
		executeArrows(timeElapsed, eventCollector);
		
		executeTnt(timeElapsed, eventCollector);

		// Example: at 125000 ms the needed level is 2. The level still climbs by at most one per
		// tick, and the speed is only changed while the index is within the table.
		_simulationTimeTotal += timeElapsed;
		// every 60 sec increase ball speed, 
		int neededBallSpeedLevel = _simulationTimeTotal / (60 * 1000);
		if (neededBallSpeedLevel > _ballSpeedLevel) {
			_ballSpeedLevel++;
			if (_ballSpeedLevel < Globals.BALL_SPEED_LEVELS.length)
			{
				_ball.setBallSpeed(Globals.BALL_SPEED_LEVELS[_ballSpeedLevel]);
			}
		}

		// ball lost
		if (_ball.getBallStatus() == Ball.STATUS_LOST) {
			// A lost ball either ends the game or restarts the round. Either new state stops later
			// ticks until start is called.
			_ballCounter--;
			
			if (_ballCounter <= 0) {
				_currentState = STATE_GAME_OVER;
			} else {
				_currentState = STATE_RESTART;
				restart();
			}
		}
		
		_playfieldLocker.unlock();
	}
	
	/**
	 * Applies each queued client set in arrival order, resolving the sending bat through its
	 * object id. The queue is emptied afterwards, so every command is applied exactly once.
	 */
	private void processClientEventsQueue(EventCollector eventCollector) {
		for (ClientEventSet clientEventSet : _clientEvents) {			
			for (GameEvent event : clientEventSet.events) {
				if (event instanceof PlayerMoveEvent) {
					PlayerMoveEvent moveEvent = (PlayerMoveEvent)event;
	
					Bat bat = (Bat) getGameObjectById(clientEventSet.clientObjectId);
					// The cast assumes the sender's object id belongs to a bat.
					bat.moveWithOffset(moveEvent.posX, eventCollector, this);				
				}
				
				if (event instanceof StoreOffsetEvent) {
					Bat bat = (Bat) getGameObjectById(clientEventSet.clientObjectId);
					bat.storeOffset();
				}
						
				if (event instanceof PlayerInclinationChangeEvent) {
					PlayerInclinationChangeEvent inclinationEvent = (PlayerInclinationChangeEvent)event;
	
					Bat bat = (Bat) getGameObjectById(clientEventSet.clientObjectId);
					bat.setBatSpeed(inclinationEvent.inclination);
				}

				if (event instanceof PlayerActionFire) {
					// shot/fire action
					Bat bat = (Bat) getGameObjectById(clientEventSet.clientObjectId);
					// Firing first releases a ball held by a sticky bat, then fires whichever
					// weapon the bat holds. Axe and TNT shots return the bat to normal, so a
					// single fire uses one weapon.
					if (bat.getHasAttachedSticky()) {
						bat.setHasAttachedSticky(false);
					} 

					if (bat.getCurrentStatus() == Bat.STATUS_GOT_AXE) {
						shotAxe(bat, eventCollector);
					}

					if (bat.getCurrentStatus() == Bat.STATUS_GOT_BOW) {
						shotArrow(bat, eventCollector);
					}

					if (bat.getCurrentStatus() == Bat.STATUS_GOT_TNT) {
						shotTnt(bat, eventCollector);
					}

				}
			}
		}		
		_clientEvents.clear();
	}
	
	/**
	 * Moves bats that have a non-zero speed and counts down timed statuses. When a timer runs out,
	 * the status returns to normal, except wide, which is kept. Statuses set with a time of 0
	 * never expire here.
	 */
	private void executeBats(int timeElapsed, EventCollector eventCollector) {
		for (Bat bat : _bats) {
			if (bat.getBatSpeed() != 0.0f) {
				bat.move(timeElapsed, eventCollector, this);
			}
			
			int timeLeast = bat.getStatusTimeLeast();
			if (timeLeast > 0) {
				timeLeast -= timeElapsed;
				
				if (timeLeast <= 0) {
					if (bat.getCurrentStatus() != Bat.STATUS_WIDE) {
						bat.setCurrentStatus(Bat.STATUS_NORMAL);
						
						ChangeBatStatusEvent batStatusChangeEvent = new ChangeBatStatusEvent();
						batStatusChangeEvent.newStatus = Bat.STATUS_NORMAL;
						batStatusChangeEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(batStatusChangeEvent);
					}
					timeLeast = 0;
				}
				bat.setStatusTimeLeast(timeLeast);
			}
		}
	}
	
	private ArrayList<BaseGameObject> _objectsToRemove;
			
	/**
	 * Moves each bonus, applies it to the first living bat it touches, and removes it once it is
	 * caught or leaves the playfield. Removals are collected first and applied after the loop,
	 * because removing from _bonuses while iterating it would break the iteration.
	 */
	private void executeBonuses(int timeElapsed, EventCollector eventCollector) {
		_objectsToRemove.clear();
		
		for (BonusItem bonus : _bonuses) {
			bonus.move(timeElapsed);			
			boolean collision = false;
			
			for (Bat bat : _bats) {
				if (bat.getCurrentStatus() == Bat.STATUS_KILLED) {
					continue;
				}
				
				// collision bat
				if (bonus.isCollision(bat)) {
					// The effect goes to this bat only; the break below stops other bats from also
					// catching the same bonus.
					collision = true;
												
					switch (bonus.getBonusType()) {
					case BonusItem.BONUS_GROW_BAT:
						bat.setCurrentStatus(Bat.STATUS_WIDE);
						
						ChangeBatStatusEvent wideBonusEvent = new ChangeBatStatusEvent();
						wideBonusEvent.newStatus = Bat.STATUS_WIDE;
						wideBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(wideBonusEvent);
						break;
					
					case BonusItem.BONUS_INC_SPEED_BAT:
						bat.setCurrentStatus(Bat.STATUS_INC_SPEED);
						bat.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
						
						ChangeBatStatusEvent speedBonusEvent = new ChangeBatStatusEvent();
						speedBonusEvent.newStatus = Bat.STATUS_INC_SPEED;
						speedBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(speedBonusEvent);						
						break;
					case BonusItem.BONUS_INC_SPEED_BALL:
						// update ball status
						_ball.setBallStatus(Ball.STATUS_INC_SPEED);
						_ball.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
						
						// send event
						eventCollector.addEvent(new ChangeObjectStateEvent(_ball.ID, Ball.STATUS_INC_SPEED));
						
						break;
					case BonusItem.BONUS_INVERSE_CONTROL:
						bat.setCurrentStatus(Bat.STATUS_INVERSE_CONTROL);
						bat.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
							
						ChangeBatStatusEvent inverseBonusEvent = new ChangeBatStatusEvent();
						inverseBonusEvent.newStatus = Bat.STATUS_INVERSE_CONTROL;
						inverseBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(inverseBonusEvent);
						break;
							
					case BonusItem.BONUS_SLOW_BAT:
						bat.setCurrentStatus(Bat.STATUS_SLOW_SPEED);
						bat.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);	
							
						ChangeBatStatusEvent slowBonusEvent = new ChangeBatStatusEvent();
						slowBonusEvent.newStatus = Bat.STATUS_SLOW_SPEED;
						slowBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(slowBonusEvent);
						break;
					case BonusItem.BONUS_STICKY_BAT:
						bat.setCurrentStatus(Bat.STATUS_STICKY);
						bat.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
							
						ChangeBatStatusEvent stickyBonusEvent = new ChangeBatStatusEvent();
						stickyBonusEvent.newStatus = Bat.STATUS_STICKY;
						stickyBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(stickyBonusEvent);
						break;
					case BonusItem.BONUS_CRAZY_BALL:
						// update ball status
						_ball.setBallStatus(Ball.STATUS_CRAZY_BALL);
						_ball.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
						
						// send event
						eventCollector.addEvent(new ChangeObjectStateEvent(_ball.ID, Ball.STATUS_CRAZY_BALL));
						
						break;
					case BonusItem.BONUS_FREEZE_BAT:
						bat.setCurrentStatus(Bat.STATUS_FREEZED_BAT);
						bat.setStatusTimeLeast(BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()]);
							
						ChangeBatStatusEvent freezeBonusEvent = new ChangeBatStatusEvent();
						freezeBonusEvent.newStatus = Bat.STATUS_FREEZED_BAT;
						freezeBonusEvent.batObjectId = (short) bat.getObjectId();
						eventCollector.addEvent(freezeBonusEvent);
						break;
							
					case BonusItem.BONUS_WALLS:
						enableWallsTemporary();
						_bonusLeastTime = BonusItem.STATUS_LEAST_TIMES[bonus.getBonusType()];						
						eventCollector.addEvent(new EnableDisableWallsEvent(true /* enable */));						
						break;
					
					case BonusItem.BONUS_HEART:
							// Adds a life in every game mode except battle.
							if (_gameMode != PLAYFIELD_GAMEMODE_BATTLE) {
								// Battle mode has no shared life count, so hearts only add a ball
								// in other modes.
								_ballCounter++;
								eventCollector.addEvent(new IncreaseLivesEvent());
							}
						break;
							
					case BonusItem.BONUS_SWORD:
						// The sword kills every creeper in play: clients get a death state for
						// each live one, then prepareMonsters resets the whole pool with fresh
						// respawn delays. No score is given.
						for (Creeper c1 : _creepers) {
							if (c1.getCurrentState() != Creeper.STATE_DEATH) {
								eventCollector.addEvent(new ChangeObjectStateEvent(c1.ID, Creeper.STATE_DEATH));
							}
						}
						
						prepareMonsters();
						break;
					case BonusItem.BONUS_AXE:
						{
							// Weapon statuses get a time of 0, so executeBats never expires them;
							// they end when the weapon is used up.
							bat.setCurrentStatus(Bat.STATUS_GOT_AXE);
							bat.setStatusTimeLeast(0);
							
							ChangeBatStatusEvent axeBonusEvent = new ChangeBatStatusEvent();
							axeBonusEvent.newStatus = Bat.STATUS_GOT_AXE;
							axeBonusEvent.batObjectId = (short) bat.getObjectId();
							eventCollector.addEvent(axeBonusEvent);						
							break;
						}
						
					case BonusItem.BONUS_BOW:
						{
							bat.setCurrentStatus(Bat.STATUS_GOT_BOW);
							bat.setStatusTimeLeast(0);
							bat.setArrowCount(Globals.ARROW_COUNT);
							
							ChangeBatStatusEvent bowBonusEvent = new ChangeBatStatusEvent();
							bowBonusEvent.newStatus = Bat.STATUS_GOT_BOW;
							bowBonusEvent.batObjectId = (short) bat.getObjectId();
							eventCollector.addEvent(bowBonusEvent);						
							break;
						}
					case BonusItem.BONUS_TNT:
						{
							bat.setCurrentStatus(Bat.STATUS_GOT_TNT);
							bat.setStatusTimeLeast(0);
							
							ChangeBatStatusEvent tntBonusEvent = new ChangeBatStatusEvent();
							tntBonusEvent.newStatus = Bat.STATUS_GOT_TNT;
							tntBonusEvent.batObjectId = (short) bat.getObjectId();
							eventCollector.addEvent(tntBonusEvent);						
							break;
						}
					default:
						break;
					}
				
					break;	// collision
				}
			}

			//
			// check collisions with walls
			PointF pos = bonus.getPosition();
			// Bounds use the playfield rectangle, where top is -25 and bottom is 25.
			if (pos.x > _playfieldSize.right || pos.x < _playfieldSize.left 
					|| pos.y > _playfieldSize.bottom || pos.y < _playfieldSize.top
					|| collision == true
					) {
				_objectsToRemove.add(bonus);
			} else {
				eventCollector.addEvent(new PositionChangeEvent(bonus.ID, pos.x, pos.y));
			}
		}
		
		// remove any object which is not now on playfield
		for (BaseGameObject obj : _objectsToRemove) {
			// A bonus leaves the id map and the list, and clients get a matching removal.
			_createdObjects.remove(obj.ID);
			_bonuses.remove(obj);
			eventCollector.addEvent(new RemoveObjectEvent(obj.ID));
		}
	}
	
	/**
	 * The only way back to STATE_SIMULATING after a stop, restart, level end or game over.
	 */
	public void start() {
		_currentState = STATE_SIMULATING;
	}
	
	/**
	 * Returns the last bat on that edge, or null when no bat has it.
	 */
	public Bat getPlayerObjectByOrientation(int orientation) {
		Bat result = null;
		
		for (Bat bat : _bats) {
			if (bat.getOrientation() == orientation)
				result = bat;
		}
		return result;
	}

	/**
	 * Locks so lookups from another thread see a consistent id map; returns null for unknown ids.
	 */
	public BaseGameObject getGameObjectById(int objectId) {
		_playfieldLocker.lock();
		BaseGameObject result = _createdObjects.get(objectId);
		_playfieldLocker.unlock();
		return result;
	}
	
	/**
	 * Called from the network side. It queues the client's events tagged with its object id and
	 * tick, and they are applied at the start of the next simulate.
	 */
	public void processClientEvents(GameEventSet events, int clientObjectId) {		
		_playfieldLocker.lock();
		ClientEventSet set = new ClientEventSet();		
		set.clientObjectId = clientObjectId; 
		set.events = events.events;
		set.tick = events.tick;
		_clientEvents.add(set);		
		_playfieldLocker.unlock();
	}
	
	/**
	 * @return the _bats
	 */
	public Bat[] getBats() {
		return _bats;
	}
	
	public byte[][][] getBrickData() {
		return _brickData;
	}
	
	public float getBrickOffsetX() {
		return _brickOffsetX;
	}
	
	public float getBrickOffsetZ() {
		return _brickOffsetZ;
	}
	
	public float getBoxSize() {
		return _boxSize;
	}
	
	public int getMapSizeX() {
		return _mapSizeX;
	}
	
	public int getMapSizeZ() {
		return _mapSizeZ;
	}
	
	/**
	 * Puts ball and bats back at their start positions, resets the speed timer and the monsters,
	 * and drops all shots. No removal messages are sent for the dropped shots here.
	 */
	public void restart() {
		prepareBall(_currentLevelDescriptor.startBallX, _currentLevelDescriptor.startBallY);
		prepareBatsPositions();
	
		_simulationTimeTotal = 0;
		prepareMonsters();
		
		_axeShots.clear();
		_arrows.clear();
		_tntShot.clear();
	}
	
	/**
	 * Places each bat at Globals.BAT_MARGIN inside its edge and removes the wall on that edge, so
	 * the ball can be lost past a bat. Base and server positions are set to the same point, and
	 * the status is reset to normal.
	 */
	private void prepareBatsPositions() {
		for (int i = 0; i < _bats.length; i++) {
			switch (_bats[i].getOrientation()) {
			case Bat.ORIENTATION_BOTTOM:
				_bats[i].setPosition(0.0f, _playfieldSize.bottom - Globals.BAT_MARGIN);
				_hasBottomWall = false;
				break;
			case Bat.ORIENTATION_LEFT:
				_bats[i].setPosition(_playfieldSize.left + Globals.BAT_MARGIN, 0.0f);
				_hasLeftWall = false;
				break;
			case Bat.ORIENTATION_TOP:
				_hasTopWall = false;
				_bats[i].setPosition(0.0f, _playfieldSize.top + Globals.BAT_MARGIN);
				
				break;
			case Bat.ORIENTATION_RIGHT:
				_bats[i].setPosition(_playfieldSize.right - Globals.BAT_MARGIN, 0.0f);				
				_hasRightWall = false;
				break;
			}

			PointF pos = _bats[i].getPosition();
			_bats[i].setCurrentStatus(Bat.STATUS_NORMAL);
			_bats[i].setBasePosition(pos.x, pos.y);
			_bats[i].setServerPos(pos.x, pos.y);
			if (_bats[i].getAnimObj() != null) {
				_bats[i].getAnimObj().setPosition(pos.x, Globals.BAT_POSY, pos.y);
			}
		}
	}
	
	public int getCurrentState() {
		return _currentState;
	}
	
	/**
	 * brickIdY is the Z column index; only layer 0 is hit. In normal mode each destroyed brick
	 * scores 5; an undestructible cell or an empty one scores nothing.
	 */
	public void processBrickCollision(int brickId, int brickIdY, EventCollector eventColector, boolean allowDestruct) {
		// check if is undestructible
		if (_brickData[brickId][0][brickIdY] == BRICK_UNDESTRUCTIBLE) {
			// allowDestruct only decides whether the bounce message is sent for an undestructible
			// cell; ordinary bricks are cleared either way.
			if (allowDestruct)
				eventColector.addEvent(new BallBounceNoDestruct());
		} else if (_brickData[brickId][0][brickIdY] != 0) {
			// Clearing the cell and letting the column drop keeps layer 0 filled while bricks
			// remain above it.
			_brickData[brickId][0][brickIdY] = 0;
			scrollBricksDown(brickId, brickIdY);		
			_levelBrickCount--;
			if (_levelBrickCount == 0 && _gameMode == PLAYFIELD_GAMEMODE_NORMAL) {
				// level completed yey
				eventColector.addEvent(new BrickDestroyedEvent(brickId, 0, brickIdY));				
				// The brick that empties the level returns here, before the bonus roll and the
				// score.
				_currentState = STATE_LEVEL_END;
				return;
			} else {
				eventColector.addEvent(new BrickDestroyedEvent(brickId, 0, brickIdY));			
			}			
			generateBonusObject(brickId, brickIdY, eventColector);
			if (_gameMode == PLAYFIELD_GAMEMODE_NORMAL) {
				_totalScore += Globals.BRICK_SCORE_VALUE;
				eventColector.addEvent(new ScoreChangeEvent(Globals.BRICK_SCORE_VALUE));
			}
		}
	}
	
	/**
	 * Attempts to generate a bonus and set it in motion (30% chance).

	 * @param brickId
	 * @param brickIdZ
	 */
	public void generateBonusObject(int brickId, int brickIdZ, EventCollector eventCollector) {
		// Orientations are listed in the same order createPlayers assigns them, so picking among
		// the first _bats.length entries always aims at an edge that has a bat.
		final int orientations[] = { Bat.ORIENTATION_BOTTOM, Bat.ORIENTATION_TOP, Bat.ORIENTATION_LEFT, Bat.ORIENTATION_RIGHT };
		
		int[] testBonusList = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		// Values 0 to 5 of 20 continue, giving the 30 percent chance; the other 14 return without
		// a bonus.
		if (_rnd.nextInt(20) >= 6)
			return;
		
		int bonusOrientation = orientations[_rnd.nextInt(_bats.length)];
		int bonusType = testBonusList[_rnd.nextInt(testBonusList.length)];
		
		float halfBoxSize = _boxSize / 2.0f;		
		//
		// prepare bonus' properties
		BonusItem bonus = new BonusItem(_objectIdGen++, BONUS_SIZE, BONUS_SIZE, bonusType);
		// Each direction points toward its bat's edge: bottom is +y because bottom is 25, top is
		// -y, left is -x and right is +x.
		bonus.setMoveSpeed(BONUS_MOVE_SPEED);
		
		switch (bonusOrientation) {
		case Bat.ORIENTATION_BOTTOM:
			bonus.setMoveDirection(0, 1);
			break;
		case Bat.ORIENTATION_LEFT:
			bonus.setMoveDirection(-1, 0);
			break;
		case Bat.ORIENTATION_TOP:
			bonus.setMoveDirection(0, -1);				
			break;
		case Bat.ORIENTATION_RIGHT:
			bonus.setMoveDirection(1, 0);
			break;				
		}
		
		// Centre of the cell. Example: offset -10 and box size 2 put column 0 at x = 0 * 2 - 10 +
		// 1 = -9.
		float x = brickId * _boxSize + _brickOffsetX + halfBoxSize; 
		float z = brickIdZ * _boxSize + _brickOffsetZ + halfBoxSize;
		bonus.setPosition(x, z);
		//
		// add 
		_bonuses.add(bonus);
		// append suits SparseArray here because new ids are always larger than every key already
		// stored.
		_createdObjects.append(bonus.ID, bonus);
		//
		// send event msg
		CreateNewObjectEvent bonusCreateMsg = new CreateNewObjectEvent();
		// The bonus travels on the playfield plane, so its second coordinate goes out as posZ with
		// posY fixed at 0.
		bonusCreateMsg.posX = x;
		bonusCreateMsg.posY = 0.0f;
		bonusCreateMsg.posZ = z;
		bonusCreateMsg.objectType = GameObjectTypes.BONUS_ITEM;		
		bonusCreateMsg.addParam = (byte)bonus.getBonusType();
		bonusCreateMsg.objectId = (short)bonus.ID;
		eventCollector.addEvent(bonusCreateMsg);
	}
	
	/**
	 * Same as generateBonusObject but spawns at a mob's position and always picks bonus type 13.
	 */
	public void generateBonusObjectForMob(float mobPosX, float mobPosY, EventCollector eventCollector) {
		final int orientations[] = { Bat.ORIENTATION_BOTTOM, Bat.ORIENTATION_TOP, Bat.ORIENTATION_LEFT, Bat.ORIENTATION_RIGHT };
		
		int[] testBonusList = { 13 };
		if (_rnd.nextInt(20) >= 6)
			return;
		
		int bonusOrientation = orientations[_rnd.nextInt(_bats.length)];
		int bonusType = testBonusList[_rnd.nextInt(testBonusList.length)];
		
		//
		// prepare bonus' properties
		BonusItem bonus = new BonusItem(_objectIdGen++, BONUS_SIZE, BONUS_SIZE, bonusType);
		bonus.setMoveSpeed(BONUS_MOVE_SPEED);
		
		switch (bonusOrientation) {
		case Bat.ORIENTATION_BOTTOM:
			bonus.setMoveDirection(0, 1);
			break;
		case Bat.ORIENTATION_LEFT:
			bonus.setMoveDirection(-1, 0);
			break;
		case Bat.ORIENTATION_TOP:
			bonus.setMoveDirection(0, -1);				
			break;
		case Bat.ORIENTATION_RIGHT:
			bonus.setMoveDirection(1, 0);
			break;				
		}
		
		float x = mobPosX; 
		float z = mobPosY;
		bonus.setPosition(x, z);
		//
		// add 
		_bonuses.add(bonus);
		_createdObjects.append(bonus.ID, bonus);
		//
		// send event msg
		CreateNewObjectEvent bonusCreateMsg = new CreateNewObjectEvent();
		bonusCreateMsg.posX = x;
		bonusCreateMsg.posY = 0.0f;
		bonusCreateMsg.posZ = z;
		bonusCreateMsg.objectType = GameObjectTypes.BONUS_ITEM;		
		bonusCreateMsg.addParam = (byte)bonus.getBonusType();
		bonusCreateMsg.objectId = (short)bonus.ID;
		eventCollector.addEvent(bonusCreateMsg);
	}
	/**
	 * Simple move bricks in column above the removed one down
	 * @param brickId
	 * @param brickIdZ
	 */
	private void scrollBricksDown(int brickId, int brickIdZ) {
		// brickOffset counts the empty cells from layer 0 up to the first remaining brick. The
		// column above is then shifted down as a block by that amount.
		int brickOffset = 1;
		boolean moveDown = false;

		for (int i = 1; i < _mapSizeY; i++) {
			// Example with four layers holding 0, 0, A, B after the hit: layers 1 is empty so the
			// offset becomes 2, then A goes to 0 and B to 1, and the clear loop empties layers 2
			// and 3.
			if (_brickData[brickId][i][brickIdZ] != 0 || moveDown) {
				_brickData[brickId][i - brickOffset][brickIdZ] = _brickData[brickId][i][brickIdZ];
				moveDown = true; 
			} else if (moveDown == false){
				brickOffset++;  // the offset only grows until moving has started
			}
		}

		// clear the top element
		for (int i = _mapSizeY - brickOffset ; i < _mapSizeY; i++) {
			// In a fully empty column the offset reaches _mapSizeY, so this clears every layer.
			_brickData[brickId][i][brickIdZ] = 0;
		}				
	}
	
	/**
	 * Saves the current walls only on the first call. Repeated walls bonuses while active just
	 * refresh the timer and keep the layout saved earlier.
	 */
	public void enableWallsTemporary() {
		if (_hasTemporaryEnabledWalls) {
			return;
		}
		
		// store current state
		_hasTemporaryEnabledWalls = true; 
		_hasTopWallOrig = _hasTopWall;
		_hasBottomWallOrig = _hasBottomWall;
		_hasLeftWallOrig = _hasLeftWall;
		_hasRightWallOrig = _hasRightWall;
		
		// switch to true
		_hasTopWall = true;
		_hasBottomWall = true;
		_hasLeftWall = true;
		_hasRightWall = true;		
	}
	
	/**
	 * Restores whatever enableWallsTemporary saved, so it needs a prior enableWallsTemporary to
	 * give meaningful values.
	 */
	public void restoreWalls() {
		_hasTemporaryEnabledWalls = false;
		_hasTopWall = _hasTopWallOrig;
		_hasBottomWall = _hasBottomWallOrig;
		_hasLeftWall = _hasLeftWallOrig;
		_hasRightWall = _hasRightWallOrig;
	}
	
	
	public int getTotalScore() {
		return _totalScore;		
	}

	public void setTotalScore(int totalScore) {
		_totalScore = totalScore;	
	}
	
	public int getBallCounter() {
		return _ballCounter;
	}
	
	public void setBallCounter(int ballCounter) {
		_ballCounter = ballCounter;
	}
	
	/**
	 * Called with the edge of the bat that let the ball through; every other bat gains one battle
	 * point. It then clears bonuses and creepers and sends removals for all shots. The shot lists
	 * themselves are not emptied here.
	 */
	public void processBallLost(int orientation, EventCollector eventCollector) {
		for (Bat b : _bats) {
			if (b.getOrientation() == orientation)
				continue;			
						
			b.setBattleModeScore(b.getBattleModeScore() + 1);
		}
		
		for (BonusItem bonus : _bonuses) {
			eventCollector.addEvent(new RemoveObjectEvent(bonus.ID));
		}
		
		_bonuses.clear();
		
		for (Creeper c : _creepers) {
			if (c.getCurrentState() != Creeper.STATE_DEATH) {
				eventCollector.addEvent(new RemoveObjectEvent(c.ID));
				
				// Id -1 marks the creeper slot as out of play until it respawns.
				c.ID = -1;
				c.setCurrentState(Creeper.STATE_DEATH);
			}
		}
		prepareMonsters();
		
		for (AxeShot a : _axeShots) {
			eventCollector.addEvent(new RemoveObjectEvent(a.ID));
		}
		
		for (Arrow a : _arrows) {
			eventCollector.addEvent(new RemoveObjectEvent(a.ID));
		}
		
		for (TntShot tnt : _tntShot) {
			eventCollector.addEvent(new RemoveObjectEvent(tnt.ID));
		}
		
	}
	
	public int getGameMode() {
		return _gameMode;
	}
	
	public void setGameMode(int gameMode) {
		_gameMode = gameMode;
	}
	
	/**
	 * Returns the highest non-empty layer under a playfield point, or 0 when outside the grid or
	 * the column is empty. The cell index is rounded down, so points just left of the grid are
	 * outside it.
	 */
	public int getHeightFromPosition(float posx, float posz) {
		// Example: with offset -10 and box size 2, x = -10.5 gives floor(-0.25) = -1, which is
		// outside the grid.
		int brickIdX = (int) Math.floor((posx - _brickOffsetX) / _boxSize);
		int brickIdZ = (int) Math.floor((posz - _brickOffsetZ) / _boxSize);
		
		// This reads the same array as _brickData, so destroyed and dropped bricks are already
		// reflected.
		final byte[][][] levelData = _currentLevelDescriptor.levelData;
		if (brickIdX >= 0 && brickIdX < _mapSizeX) {
			if (brickIdZ >= 0 && brickIdZ < _mapSizeZ) {
				for (int i = _mapSizeY - 1; i >= 0; i--) {
					if (levelData[brickIdX][i][brickIdZ] != 0) {
						// A brick only in layer 0 also returns 0, the same as an empty column.
						return i;
					}
				} 
			}
		}
		
		return 0;
	}
	
	/**
	 * Puts every creeper out of play with staggered respawn timers: slot k, counting from 0, waits
	 * (k + 1) times MIN_MONSTER_GENERATION_DELAY plus a random extra below
	 * MONSTER_GENERATION_RANDOMIZATION.
	 */
	private void prepareMonsters() {
		int timeOffsetMs = 1;
		for (Creeper c : _creepers) {
			c.setObjectId(-1);
			c.setCurrentState(Creeper.STATE_DEATH);
			c.setNextCreationTimeLeft(timeOffsetMs * Globals.MIN_MONSTER_GENERATION_DELAY + _rnd.nextInt(Globals.MONSTER_GENERATION_RANDOMIZATION));
			timeOffsetMs++;
		}
	}
	
	/**
	 * Steps each creeper, respawns dead ones whose timer has run out, and kills live ones the ball
	 * touches at ground level.
	 */
	private void executeCreepers(int timeElapsed, EventCollector eventCollector) {
		// execute objects
		for (Creeper c : _creepers) {
			c.execute(timeElapsed, this, eventCollector);
			//
			// dead creeper whose respawn time has come
			if (c.getCurrentState() == Creeper.STATE_DEATH && c.getNextCreationTimeLeft() <= 0) {
				// left / 2 + r * right gives -12.5 plus 0 to 25, so creepers spawn in the central
				// half of the playfield on each axis.
				float newX = _playfieldSize.left / 2 + _rnd.nextFloat()
						* _playfieldSize.right;
				float newY = _playfieldSize.top / 2 + _rnd.nextFloat()
						* _playfieldSize.bottom;

				int creeperSubtype = _rnd.nextInt(2);
				
				c.setPosition(newX, getHeightFromPosition(newX, newY), newY);
				c.setCurrentState(Creeper.STATE_ROTATING);
				c.rotateY(0.0f);
				c.ID = _objectIdGen++;
				c.setSubtype(creeperSubtype);
				
				// send msg to client
				CreateNewObjectEvent createObjectEvent = new CreateNewObjectEvent();
				createObjectEvent.posX = newX;
				createObjectEvent.posY = newY;
				createObjectEvent.objectId = (short) c.ID;
				createObjectEvent.objectType = GameObjectTypes.CREEPER;
				createObjectEvent.addParam = (byte) creeperSubtype;
				eventCollector.addEvent(createObjectEvent);				
			} else {
				// check collision with the ball
				if (c.getCurrentState() != Creeper.STATE_DEATH && c.isCollision(_ball) && c.getCurrentHeight() == 0) {
					// Only creepers at height 0 can be hit, so one standing on a brick column is
					// out of the ball's reach.
					eventCollector.addEvent(new ChangeObjectStateEvent(c.ID, Creeper.STATE_DEATH));					
					_totalScore += Globals.MONSTER_SCORE_VALUE;
					eventCollector.addEvent(new ScoreChangeEvent(Globals.MONSTER_SCORE_VALUE));
					
					c.setObjectId(-1);
					c.setCurrentState(Creeper.STATE_DEATH);
					c.setNextCreationTimeLeft(_rnd.nextInt(Globals.MONSTER_GENERATION_RANDOMIZATION) + Globals.MIN_MONSTER_GENERATION_DELAY);
					
					// after touching a creeper the ball direction is randomized
					_ball.randomizeDirection();
					
					// and create bonus probably
					PointF p = c.getPosition(); 
					// The dead creeper's spot can drop a bonus with the same 30 percent roll.
					generateBonusObjectForMob(p.x, p.y, eventCollector);
				}
			}
		}
	}
	
	/**
	 * Launches an axe from the bat's position away from its edge toward the centre, and returns
	 * the bat to normal, so the axe is single use. The shot is kept only in _axeShots, not in the
	 * id map.
	 */
	private void shotAxe(Bat bat, EventCollector eventCollector) {
		final float speed = AxeShot.MOVE_SPEED;
		
		PointF pos = bat.getPosition();
		AxeShot axeShot = new AxeShot(_objectIdGen++, pos.x, pos.y);		
		
		CreateNewObjectEvent createObjectEvent = new CreateNewObjectEvent();
		createObjectEvent.objectType = GameObjectTypes.AXE_SHOT;
		createObjectEvent.objectId = (short) axeShot.ID;
		
		ChangeBatStatusEvent batStatusEvent = new ChangeBatStatusEvent();
		batStatusEvent.batObjectId = (short) bat.ID;
		batStatusEvent.newStatus = Bat.STATUS_NORMAL;
		eventCollector.addEvent(batStatusEvent);
		
		bat.setCurrentStatus(Bat.STATUS_NORMAL);
		
		switch(bat.getOrientation()) {
		case Bat.ORIENTATION_LEFT:
			axeShot.setMoveDirectionSpeed(speed, 0.0f);
			createObjectEvent.addParam = Bat.ORIENTATION_LEFT;
			break;
		case Bat.ORIENTATION_TOP:
			axeShot.setMoveDirectionSpeed(0.0f, speed);
			createObjectEvent.addParam = Bat.ORIENTATION_TOP;
			break;
		case Bat.ORIENTATION_RIGHT:
			axeShot.setMoveDirectionSpeed(-speed, 0.0f);
			createObjectEvent.addParam = Bat.ORIENTATION_RIGHT;
			break;
		case Bat.ORIENTATION_BOTTOM:
			axeShot.setMoveDirectionSpeed(0.0f, -speed);
			createObjectEvent.addParam = Bat.ORIENTATION_BOTTOM;
			break;
		}
		
		_axeShots.add(axeShot);
		
		eventCollector.addEvent(createObjectEvent);
	}
		
	/**
	 * Steps every axe and drops inactive ones after the loop, sending a removal for each.
	 */
	private void executeAxes(int timeElapsed, EventCollector eventCollector) {
		_axeToRemove.clear();
		for (AxeShot axe : _axeShots) {
			axe.execute(timeElapsed, this, eventCollector);
			if (axe.getState() == AxeShot.STATE_INACTIVE) {
				_axeToRemove.add(axe);
			}
		}
		
		// remove from list
		for (AxeShot axe1 : _axeToRemove) {
			eventCollector.addEvent(new RemoveObjectEvent(axe1.ID));
			_axeShots.remove(axe1);
		}
	}
	
	/**
	 * Launches an arrow from the bat's position toward the centre and spends one arrow. The bow
	 * status ends with the shot that brings the count to 0. Example: with 3 arrows, the third shot
	 * leaves 0 and the bat returns to normal.
	 */
	private void shotArrow(Bat bat, EventCollector eventCollector) {
		PointF pos = bat.getPosition();
		Arrow arrow = new Arrow(_objectIdGen++, pos.x, pos.y);
		// The shooter's id is stored on the arrow.
		arrow.setShotingBatId(bat.ID);
		
		CreateNewObjectEvent createObjectEvent = new CreateNewObjectEvent();
		createObjectEvent.objectType = GameObjectTypes.ARROW;
		createObjectEvent.objectId = (short) arrow.ID;
		createObjectEvent.posX = pos.x;
		createObjectEvent.posY = pos.y;

		// update bat arrow count
		final int arrows = bat.getArrowCount() - 1;
		bat.setArrowCount(arrows);
		
		if (arrows <= 0) {
			ChangeBatStatusEvent batStatusEvent = new ChangeBatStatusEvent();
			batStatusEvent.batObjectId = (short) bat.ID;
			batStatusEvent.newStatus = Bat.STATUS_NORMAL;
			eventCollector.addEvent(batStatusEvent);
			
			bat.setCurrentStatus(Bat.STATUS_NORMAL);
		}
		
		switch(bat.getOrientation()) {
		case Bat.ORIENTATION_LEFT:
			arrow.setMoveDirection(Arrow.MOVE_RIGHT);
			createObjectEvent.addParam = Bat.ORIENTATION_LEFT;
			break;
		case Bat.ORIENTATION_TOP:
			arrow.setMoveDirection(Arrow.MOVE_DOWN);
			createObjectEvent.addParam = Bat.ORIENTATION_TOP;
			break;
		case Bat.ORIENTATION_RIGHT:
			arrow.setMoveDirection(Arrow.MOVE_LEFT);
			createObjectEvent.addParam = Bat.ORIENTATION_RIGHT;
			break;
		case Bat.ORIENTATION_BOTTOM:
			arrow.setMoveDirection(Arrow.MOVE_UP);
			createObjectEvent.addParam = Bat.ORIENTATION_BOTTOM;
			break;
		}
		
		_arrows.add(arrow);
		eventCollector.addEvent(createObjectEvent);		
	}
	
	public Creeper[] getCreepers() {
		return _creepers;
	}
	
	/**
	 * Steps every arrow and drops inactive ones after the loop.
	 */
	private void executeArrows(int timeElapsed, EventCollector eventCollector) {
		_arrowsToRemove.clear();

		for (Arrow arrow : _arrows) {
			arrow.execute(timeElapsed, this, eventCollector);
			if (arrow.getState() == Arrow.STATE_INACTIVE) {
				_arrowsToRemove.add(arrow);
			}
		}

		// remove dead arrows from list

		for (Arrow arrow1 : _arrowsToRemove) {
			// Unlike axes and TNT, no removal message is sent here for the dropped arrow.
			_arrows.remove(arrow1);
		}

	}
	
	/**
	 * Steps every TNT shot and drops inactive ones after the loop, sending a removal for each.
	 */
	private void executeTnt(int timeElapsed, EventCollector eventCollector) {
		_tntToRemove.clear();

		for (TntShot tnt : _tntShot) {
			tnt.execute(timeElapsed, this, eventCollector);
			if (tnt.getState() == TntShot.STATE_INACTIVE) {
				_tntToRemove.add(tnt);
			}
		}

		// remove dead tnt shots from list		

		for (TntShot tnt1 : _tntToRemove) {
			eventCollector.addEvent(new RemoveObjectEvent(tnt1.ID));
			_tntShot.remove(tnt1);
		}
	}
	
	/**
	 * Same launch pattern as shotAxe: one TNT shot from the bat toward the centre, after which the
	 * bat returns to normal.
	 */
	private void shotTnt(Bat bat, EventCollector eventCollector) {
		final float speed = TntShot.MOVE_SPEED;
		
		PointF pos = bat.getPosition();
		TntShot tnt = new TntShot(_objectIdGen++, pos.x, pos.y);		
		
		CreateNewObjectEvent createObjectEvent = new CreateNewObjectEvent();
		createObjectEvent.objectType = GameObjectTypes.TNT_SHOT;
		createObjectEvent.objectId = (short) tnt.ID;
		
		ChangeBatStatusEvent batStatusEvent = new ChangeBatStatusEvent();
		batStatusEvent.batObjectId = (short) bat.ID;
		batStatusEvent.newStatus = Bat.STATUS_NORMAL;
		eventCollector.addEvent(batStatusEvent);
		
		bat.setCurrentStatus(Bat.STATUS_NORMAL);
		
		switch(bat.getOrientation()) {
		case Bat.ORIENTATION_LEFT:
			tnt.setMoveDirectionSpeed(speed, 0.0f);
			createObjectEvent.addParam = Bat.ORIENTATION_LEFT;
			break;
		case Bat.ORIENTATION_TOP:
			tnt.setMoveDirectionSpeed(0.0f, speed);
			createObjectEvent.addParam = Bat.ORIENTATION_TOP;
			break;
		case Bat.ORIENTATION_RIGHT:
			tnt.setMoveDirectionSpeed(-speed, 0.0f);
			createObjectEvent.addParam = Bat.ORIENTATION_RIGHT;
			break;
		case Bat.ORIENTATION_BOTTOM:
			tnt.setMoveDirectionSpeed(0.0f, -speed);
			createObjectEvent.addParam = Bat.ORIENTATION_BOTTOM;
			break;
		}
		
		_tntShot.add(tnt);
		
		eventCollector.addEvent(createObjectEvent);
	}
}
