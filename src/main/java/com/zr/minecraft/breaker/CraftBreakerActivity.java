/*
 * Runs a brick-breaker game as an Android activity that is also the OpenGL renderer for a jPCT
 * world. It shows messages from a game connection through a client-side playfield simulator.
 * onCreate builds the GL view and a loading image. onSurfaceChanged sets up textures, HUD and
 * frame buffer on the GL thread. The first drawn frame hides the loading image and calls firstRun,
 * which starts a local server, a hosted server or a client, depending on the stored game mode.
 * Incoming messages are filtered by _currentGameState, which moves through waiting for accept,
 * config and start to running. onDrawFrame then applies the simulator's events to the scene each
 * frame. _renderLocker guards the world, the HUD list and the animation container, which the GL
 * thread, the UI thread and network threads all touch.
 */
package com.zr.minecraft.breaker;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.SkyBox;
import com.zr.graphics.BlitableSprite;
import com.zr.graphics.IBlitable;
import com.zr.graphics.TextBlitter;
import com.zr.graphics.TextDisplay;
import com.zr.graphics.TextHelper;
import com.zr.graphics.animation.AnimatedElementsContainer;
import com.zr.graphics.animation.AnimationController;
import com.zr.graphics.animation.AnimationSequence;
import com.zr.graphics.animation.ColumnTextDisplay;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.graphics.animation.IAnimationEventReceiver;
import com.zr.graphics.animation.KeyFrame;
import com.zr.minecraft.breaker.messages.BallBounceNoDestruct;
import com.zr.minecraft.breaker.messages.BallLostEvent;
import com.zr.minecraft.breaker.messages.BallWallBounce;
import com.zr.minecraft.breaker.messages.BatBallBounce;
import com.zr.minecraft.breaker.messages.BrickDestroyedEvent;
import com.zr.minecraft.breaker.messages.ChangeBatStatusEvent;
import com.zr.minecraft.breaker.messages.ChangeObjectStateEvent;
import com.zr.minecraft.breaker.messages.CreateNewObjectEvent;
import com.zr.minecraft.breaker.messages.EnableDisableWallsEvent;
import com.zr.minecraft.breaker.messages.GameEndEvent;
import com.zr.minecraft.breaker.messages.GameEvent;
import com.zr.minecraft.breaker.messages.GameEventSet;
import com.zr.minecraft.breaker.messages.GameReq;
import com.zr.minecraft.breaker.messages.GameReqConf;
import com.zr.minecraft.breaker.messages.GameReqRejected;
import com.zr.minecraft.breaker.messages.GameStart;
import com.zr.minecraft.breaker.messages.IncreaseLivesEvent;
import com.zr.minecraft.breaker.messages.LevelEndEvent;
import com.zr.minecraft.breaker.messages.NewGameConfig;
import com.zr.minecraft.breaker.messages.PlayerActionFire;
import com.zr.minecraft.breaker.messages.PlayerInclinationChangeEvent;
import com.zr.minecraft.breaker.messages.PlayerInfo;
import com.zr.minecraft.breaker.messages.PlayerMoveEvent;
import com.zr.minecraft.breaker.messages.PlayerRdy;
import com.zr.minecraft.breaker.messages.RemoveObjectFromScene;
import com.zr.minecraft.breaker.messages.ScoreChangeEvent;
import com.zr.minecraft.breaker.messages.StoreOffsetEvent;
import com.zr.minecraft.breaker.server.BluetoothClientConnection;
import com.zr.minecraft.breaker.server.BreakerGameServer;
import com.zr.minecraft.breaker.server.ClientPlayer;
import com.zr.minecraft.breaker.server.EventCollector;
import com.zr.minecraft.breaker.server.IClientConnection;
import com.zr.minecraft.breaker.server.IGameListener;
import com.zr.minecraft.breaker.server.KryoClientConnection;
import com.zr.minecraft.breaker.server.LocalClientConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity registers itself as the GLSurfaceView renderer, so onDrawFrame and onSurfaceChanged
 * run on the GL thread while dialogs and touch input run on the UI thread.
 */
public class CraftBreakerActivity extends FragmentActivity implements GLSurfaceView.Renderer {
	private static final String TAG = "BreakerGame";
	/**
	 * The state numbers are not in order of progress. A client goes 0, 8, 5, then 1 after sending
	 * GameReq, 2 on GameReqConf, 3 after the config and PlayerRdy, and 4 on GameStart. A hosting
	 * device goes 5, 2, 7 after the config, 3 on a tap, then 4.
	 */
	private static final int GAME_STATE_INITIALIZING = 0;
	private static final int GAME_STATE_WAITING_FOR_SERVER_ACCEPT = 1;
	private static final int GAME_STATE_WAITING_FOR_CONFIG = 2;
	private static final int GAME_STATE_WAITING_FOR_START = 3;
	private static final int GAME_STATE_RUNNING = 4;
	private static final int GAME_STATE_INITIALIZED = 5;
	private static final int GAME_STATE_GAME_OVER = 6;
	private static final int GAME_STATE_WAIT_FOR_START_CLICK = 7;
	private static final int GAME_STATE_INITIALIZING_OPENGL = 8;
	private static final int GAME_STATE_SENDING_SCORE = 9;

	private GLSurfaceView _mainView;
	private World _world;
	private FrameBuffer _frameBuffer;
	private Handler _activityHandler;
	private PlayfieldSimulatorClientSide _playfieldSim;
	private BreakerGameServer _gameServer;
	private EventCollector _eventCollector;
	/**
	 * Read and written by the UI thread, the GL thread, worker threads and the connection
	 * listener. Each handler checks it before acting, and messages that do not fit the current
	 * state are dropped.
	 */
	private int _currentGameState;
	private boolean _serverMode;
	private IClientConnection _serverConnection;
	/**
	 * Fair lock held by onDrawFrame for a whole frame. Any other thread that changes the world,
	 * the blitable list, the animation container, the simulator restart or the camera takes it
	 * first, so a frame never sees a half-built scene.
	 */
	private ReentrantLock _renderLocker;
	private GameObjectFactory _objectFactory;
	private IAnimatedObject _wallTop;
	private IAnimatedObject _wallBottom;
	private IAnimatedObject _wallLeft;
	private IAnimatedObject _wallRight;
	private BlitableSprite _scoreBgSpr;
	private BlitableSprite _ballsBgSpr;
	private BlitableSprite _battleScoreBgSpr;
	private SkyBox _skybox;

	private int _currentScore;

	private int _ballsCounter;
	private BrickChunkManager _chunkManager;
	/**
	 * Set again by createSceneFromConfig, so the first frame of each new scene goes through
	 * firstRunDraw and hides the loading image.
	 */
	private boolean _firstDraw;
	/**
	 * True only until the first frame is drawn, so mode selection in firstRun happens once per
	 * activity.
	 */
	private boolean _firstRun;
	private Vibrator _vibrator;
	private AnimatedElementsContainer _animatedElementsContainer;
	private ArrayList<IBlitable> _blitables;
	/**
	 * Uptime in ms of the last drawn frame. It starts at 0, so the first frame's delta is huge and
	 * is clamped to MAX_FRAME_TIME.
	 */
	private long _lastFrameTime;
	private SoundManager _soundManager;
	
	//network options
	private int _connectionType;
	// game settings
	private int _gameMode;
	private int _startLevel;
	/**
	 * Battle-mode count of balls lost by other players. It is drawn as a two-digit HUD value.
	 */
	private int _battlePoints;
	private boolean _enableVibrations;
	// animations
	private boolean _userLabelsWereShown;
	/**
	 * Shared by every player-name label controller. When a fade ends, it treats the ended object
	 * as the label sprite and removes it from the HUD list and the animation container.
	 */
	private IAnimationEventReceiver _labelAnimEventReceiver = new IAnimationEventReceiver() {
		@Override
		public void OnAnimationEnd(IAnimatedObject object) {
			final BlitableSprite spr = (BlitableSprite)object;
			// The removal is posted to the UI thread and done under the lock, so the HUD list is
			// never changed while onDrawFrame iterates it in the middle of a frame.
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					_renderLocker.lock();
					_blitables.remove(spr);
					_animatedElementsContainer.removeObject(spr.getAnimationController());
					_renderLocker.unlock();
					// Disposed after unlocking, because the sprite is already out of the draw list
					// and no frame can reach it.
					spr.dispose();
				}
			});
		}
	};
	// score for battle mode
	private PlayerBattleScoreInfo[] _battleScoreInfo;

	// text blitter
	private TextBlitter _scoreTextBlitter;
	/**
	 * Pixel offset of the score digits from the top-left corner. createUI sets it to five times
	 * the HUD scale.
	 */
	private int _scoreTextMargin;
	/**
	 * X position of the two ball-count digits. createUI places them so they end one score margin
	 * before the right edge.
	 */
	private int _ballCountTextMargin;

	// sensors object
	private boolean _useSensors = true;
	private OrientationProvider _orientationProvider;
	/**
	 * The default is replaced in loadSharedPreferences by an entry of
	 * Globals.ACCELEROMETER_SENSITIVITY. The entry scales the pitch angle sent in
	 * PlayerInclinationChangeEvent.
	 */
	private float _accelSensitivity = 0.15f;

	//preferences
	private String _playerName;

	//loading screen
	private ImageView _loadingScreen;
	private RelativeLayout _rootView;
	//dialogs
	private MessageDlg _messageDlg;
	
	private BlitableSprite _okButtonSprite;
	
	/**
	 * Used for bat movement only when sensors are unavailable. Otherwise it only tilts the camera.
	 */
	private VirtualJoystick _joystick;
	
	private PlayerCamera _playerCamera;
	/**
	 * Uptime of the last input sent to the server. The joystick, fire and sensor paths all share
	 * it, so together they send at most about one input every 50 ms.
	 */
	private long _lastJoystickSend;
	/**
	 * Tick of the most recent GameEventSet from the server. It is stamped on every outgoing input
	 * set.
	 */
	private int _lastReceivedTick;
	private PlayerInfo _myPlayerInfo;
	
	private ProgressDialog _progressDialog;
	/**
	 * Server-side handler for a client leaving. It reacts only while a round runs or waits for the
	 * start tap. It replaces any "messageDlg" dialog with one whose OK button ends the activity.
	 */
	private BreakerGameServer.IGameServerEventReceiver _serverEventHandler = new BreakerGameServer.IGameServerEventReceiver() {
		@Override
		public void onClientDisconnected(ClientPlayer player) {
			if(_currentGameState == GAME_STATE_RUNNING || _currentGameState == GAME_STATE_WAIT_FOR_START_CLICK) {
				_activityHandler.post(new Runnable() {
					@Override
					public void run() {
						MessageDlg msgDlg = (MessageDlg)getSupportFragmentManager().findFragmentByTag("messageDlg");
						if(msgDlg != null)
							msgDlg.dismiss();

						msgDlg = MessageDlg.createInstance(CraftBreakerActivity.this);
						msgDlg.setTitle(getString(R.string.player_disconnected));
						msgDlg.setMessage(getString(R.string.player_disconnected_details));
						msgDlg.setButtonMessage(getString(R.string.ok));
						msgDlg.setEventReceiver(new MessageDlg.IMessageDialogEventReceiver() {
							@Override
							public void onOkButtonClick(MessageDlg dialog) {
								dialog.dismiss();
								finish();
							}
						});
						msgDlg.show(getSupportFragmentManager(), "messageDlgDisconnect");
					}
				});
			}
		}

		@Override
		public void onClientConnected(ClientPlayer player) {

		}
	};

	private int _width;
	private int _height;
	/**
	 * Makes sure only one StoreOffsetEvent is sent per joystick release.
	 */
	private boolean _lastOffsetWasStored;
	/**
	 * Previous vertical joystick offset. Camera-only mode turns the difference between successive
	 * offsets into a camera angle step.
	 */
	private float _lastInclination;

	/**
	 * Builds the GL view, shared helpers and a full-screen loading image. The game itself is not
	 * started here: that waits for the first drawn frame.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every create starts the game afresh, so the dialogs of an earlier instance, whose server,
		// connection and receivers are gone, are not restored with it.
		super.onCreate(null);
		// Requests an OpenGL ES 2 context. Setting the renderer starts the GL thread, which calls
		// back into this activity.
		_mainView = new GLSurfaceView(this);
		_mainView.setEGLContextClientVersion(2);
		_mainView.setRenderer(this);

		// Fairness makes waiting threads take the lock in request order. A network or UI update
		// therefore cannot be starved by the frame loop retaking it.
		_renderLocker = new ReentrantLock(true);
		_world = new World();
		_objectFactory = new GameObjectFactory(this, _world);
		_playfieldSim = null;
		_serverMode = false;
		_activityHandler = new Handler();
		_eventCollector = new EventCollector();
		_currentGameState = GAME_STATE_INITIALIZING;
		_vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		_animatedElementsContainer = new AnimatedElementsContainer();
		_firstRun = true;
		_firstDraw = true;
		_blitables = new ArrayList<IBlitable>();
		_soundManager = new SoundManager(4, this);
		_userLabelsWereShown = false;
		
		//determinate screen size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		//create joystick object
		_joystick = new VirtualJoystick();
		// The scale is 18 divided by the horizontal dpi, so it shrinks as density rises. At 160
		// dpi it is 0.1125 and at 320 dpi it is 0.05625, so the same physical finger travel gives
		// the same product.
		_joystick.setMovementScale((1.0f / metrics.xdpi) * 18.0f);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// If the orientation provider cannot be built, _useSensors turns false and touch input
		// then drives the bat through the virtual joystick.
		if (_useSensors) {
			try {
				_orientationProvider = new OrientationProvider(this);
				_orientationProvider.setEventConsumer(_onSensorChanged);
			} catch (Exception e) {
				_useSensors = false;
			}
		}

		// show loading screen
		_rootView = new RelativeLayout(this);
		// The GL view goes in first and the loading image above it. showLoadScreen later brings
		// the image back to the front.
		_rootView.addView(_mainView);
		_loadingScreen = new ImageView(this);
		_rootView.addView(_loadingScreen, new ViewGroup.LayoutParams(-1, -1));
		_loadingScreen.setImageResource(R.drawable.loading);
		_loadingScreen.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(_rootView);
		showLoadScreen();

		// Runs after the SoundManager exists, because the sound preference is applied to it.
		loadSharedPreferences();
	}

	/**
	 * Reads mode, start level, name, connection type, sensitivity index (default 2), vibration and
	 * sound settings. Without a stored name, one is made from "Player" and a random number from 0
	 * to 31999, seeded with uptime.
	 */
	private void loadSharedPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// load game mode settings
		_gameMode = prefs.getInt(getString(R.string.GAME_MODE_PREF), Globals.GAME_MODE_SINGLEPLAYER);
		_startLevel = prefs.getInt(getString(R.string.START_LEVEL_PREF), 0);
		Random rand = new Random(SystemClock.elapsedRealtime());
		// The name matters beyond display. createSceneFromConfig finds the local player's info by
		// comparing this name with each player in the config, and a server may reject a join
		// request over a colliding name.
		_playerName = prefs.getString(getString(R.string.PLAYER_NAME_PREF), "Player" + Integer.toString(rand.nextInt(32000)));
		_connectionType = prefs.getInt(getString(R.string.CONNECTION_TYPE_PREF), Globals.CONNECTION_TYPE_WIFI);

		// load controls settings
		_accelSensitivity = Globals.ACCELEROMETER_SENSITIVITY[prefs.getInt(getString(R.string.ACCELEROMETER_SENSITIVITY_PREF), 2)];
		_enableVibrations = prefs.getBoolean(getString(R.string.ENABLE_VIBRATIONS_PREF), true);

		// load sound settings
		_soundManager.setEnabled(prefs.getBoolean(getString(R.string.ENABLE_SOUND_PREF), true));

	}

	/**
	 * Called repeatedly by the GL thread. Frames arriving sooner than MIN_FRAME_TIME are skipped
	 * without updating _lastFrameTime, so skipped time adds to the next frame's delta.
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		long ticks = SystemClock.uptimeMillis() - _lastFrameTime;
		if (ticks < Globals.MIN_FRAME_TIME)
			return; // limits frame rate to 200 FPS
		// Nothing is drawn until the GL setup queued by onSurfaceChanged has created the frame
		// buffer and HUD.
		if (_currentGameState == GAME_STATE_INITIALIZING || _currentGameState == GAME_STATE_INITIALIZING_OPENGL)
			return;

		// Clamping stops a long pause, such as the first frame or a resume, from feeding one huge
		// step into the animations.
		if (ticks > Globals.MAX_FRAME_TIME)
			ticks = Globals.MAX_FRAME_TIME;
		// Stamped only after both early returns, so frames skipped for rate or state do not reset
		// the timer.
		_lastFrameTime = SystemClock.uptimeMillis();
		// The first frame of a scene only renders the world and hides the loading image.
		// Simulation and HUD start on the following frame.
		if (_firstDraw) {
			firstRunDraw();
			return;
		}
		// Held through update, animation, 3D render and HUD, so other threads see either the
		// previous frame's scene or the next one, never a half-drawn one.
		_renderLocker.lock();

		// update scene state
		if (_currentGameState == GAME_STATE_RUNNING)
			updateScene(ticks);

		// update animations
		_animatedElementsContainer.animateAll((int)ticks);

		// draw 3D elements
		_frameBuffer.clear();
		// The skybox is drawn before the world so world geometry covers it.
		_skybox.render(_world, _frameBuffer);
		_world.renderScene(_frameBuffer);
		_world.draw(_frameBuffer);

		// draw HUD
		for (IBlitable blitable : _blitables)
			blitable.blit(_frameBuffer);

		// Battle mode shows only the two-digit battle points. Other modes show a six-digit score
		// and a two-digit ball count, so 1234 prints as "001234"; String.format pads but does not
		// cut, so larger values print more digits.
		if (_gameMode == Globals.GAME_MODE_BATTLE)
			_scoreTextBlitter.blitDigits(String.format("%02d", _battlePoints), _scoreTextMargin, _scoreTextMargin, _frameBuffer);
		else {
			_scoreTextBlitter.blitDigits(String.format("%06d", _currentScore), _scoreTextMargin, _scoreTextMargin, _frameBuffer);
			_scoreTextBlitter.blitDigits(String.format("%02d", _ballsCounter), _ballCountTextMargin, _scoreTextMargin, _frameBuffer);
		}

		_frameBuffer.display();
		_renderLocker.unlock();
	}

	/**
	 * Repeated calls while setup is in progress are ignored. A later change runs the whole setup
	 * again, disposing the old frame buffer, and leaves the state at GAME_STATE_INITIALIZED.
	 */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		if (_currentGameState == GAME_STATE_INITIALIZING_OPENGL)
			return;
		// A worker thread waits 500 ms and then hands the setup to the GL thread through
		// queueEvent. Texture-based HUD sprites and the frame buffer need the GL context that only
		// that thread has.
		_currentGameState = GAME_STATE_INITIALIZING_OPENGL;
		_width = width;
		_height = height;
		
		// initialize resources on the GL thread after a short delay
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.yield();
				SystemClock.sleep(500);
				_mainView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// Sounds load in the same queued step, before the state flips to
						// initialized and the first frame can run.
						initSoundManager();
						_renderLocker.lock();
						if (_frameBuffer != null)
							_frameBuffer.dispose();
						createUI();
						_frameBuffer = new FrameBuffer(_width, _height); // must be called once the width and height are known
						prepareTemporaryScene();
						_renderLocker.unlock();
						_currentGameState = GAME_STATE_INITIALIZED;
					}
				});
			}
		}).start();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
	}

	/**
	 * Builds the fixed part of a level scene, called from createSceneFromConfig while the lock is
	 * held and the world has just been emptied. It adds the floor, skybox, four walls and the HUD
	 * backgrounds for the current mode.
	 */
	private void prepareScene() {
		_world.setAmbientLight(140, 140, 140);
		Camera cam = _world.getCamera();
		cam.setPosition(0, -20, 39);
		cam.lookAt(new SimpleVector(0.0f, 2.0f, -4.5f));
		// Sequence 1 is the exit animation started when temporary walls go away. When it finishes,
		// the wall is hidden, so it stops being drawn until it is shown again.
		IAnimationEventReceiver wallEventReceiver = new IAnimationEventReceiver() {
			@Override
			public void OnAnimationEnd(IAnimatedObject object) {
				if (object.getAnimationSequence() == 1) {
					object.setVisibility(false);
				}
			}
		};

		_objectFactory.loadRandomGrass();
		Object3D floor = _objectFactory.getFlatSurface(50, 50, "grass");
		floor.rotateX((float)Math.PI / 2.0f);
		_world.addObject(floor);

		// Recreated for each level because the world was cleared before this call.
		_skybox = new SkyBox("sb_west", "sb_north", "sb_east", "sb_south", "sb_top", "sb_bottom", 140);

		// The walls sit 26.5 units from the centre and are 3 thick, so each spans 25 to 28 along
		// its axis. The long walls are 56 long, so their half-length of 28 reaches the outer faces
		// of the side walls and closes the corners.
		_wallBottom = _objectFactory.getWallBox(56, 3, 3, "undestructible", 3);
		_wallBottom.setPosition(0, -1.5f, 26.5f);
		_wallBottom.addToWorld(_world);
		_wallBottom.setAnimEventReceiver(wallEventReceiver);
		_wallTop = _wallBottom.cloneObject();
		_wallTop.setPosition(0, -1.5f, -26.5f);
		_wallTop.addToWorld(_world);
		_wallTop.setAnimEventReceiver(wallEventReceiver);
		_wallLeft = _objectFactory.getWallBox(3, 3, 50, "undestructible", 3);
		_wallLeft.setPosition(-26.5f, -1.5f, 0);
		_wallLeft.addToWorld(_world);
		_wallLeft.setAnimEventReceiver(wallEventReceiver);
		_wallRight = _wallLeft.cloneObject();
		_wallRight.setPosition(26.5f, -1.5f, 0);
		_wallRight.addToWorld(_world);
		_wallRight.setAnimEventReceiver(wallEventReceiver);
		// Battle mode uses a single background for the points. The other modes show separate score
		// and ball backgrounds matching what onDrawFrame prints.
		if (_gameMode == Globals.GAME_MODE_BATTLE)
			_blitables.add(_battleScoreBgSpr);
		else {
			_blitables.add(_scoreBgSpr);
			_blitables.add(_ballsBgSpr);
		}
	}

	/**
	 * Runs on the GL thread under the lock, once per running frame. The simulator advances the
	 * client copy of the playfield and reports what happened through the collector, and each event
	 * becomes sound, vibration, animation or HUD changes.
	 */
	private void updateScene(long ticks) {
		// Cleared first so events from the previous frame are not replayed.
		_eventCollector.clearEvents();
		_playfieldSim.simulateClientSide(_eventCollector);
		GameEvent[] events = _eventCollector.getCollectedEvents();
		// Brick meshes are rebuilt once per frame, however many bricks broke. For example, three
		// BrickDestroyedEvents make three explosions but one chunk update at the end.
		boolean notifyBricks = false;
		for (GameEvent event : events) {
			if (event instanceof BatBallBounce) {
				BatBallBounce rebEvent = (BatBallBounce)event;
				_soundManager.playSound(Sfx.BALL_BAT_BOUNCE, 0);
				// Only bounces off the local player's bat vibrate the device.
				if (rebEvent.batObjectId == _myPlayerInfo.playerObjectId && _enableVibrations) {
					_vibrator.vibrate(50);
				}
			} else if (event instanceof BallWallBounce) {
				_soundManager.playSound(Sfx.BALL_BOUNCE_WALL, 0);
			} else if (event instanceof BallBounceNoDestruct) {
				_soundManager.playSound(Sfx.BALL_BOUNCE_WALL, 0);
			} else if (event instanceof BallLostEvent) {
				if (_enableVibrations)
					_vibrator.vibrate(350);
				processBallLostEvent((BallLostEvent)event);
			} else if (event instanceof BrickDestroyedEvent) {
				notifyBricks = true;
				processBrickDestroyedEvent((BrickDestroyedEvent)event);
			} else if (event instanceof CreateNewObjectEvent) {
				processCreateNewObjectEvent((CreateNewObjectEvent)event);
			} else if (event instanceof RemoveObjectFromScene) {
				processRemoveObjectEvent((RemoveObjectFromScene)event);
			} else if (event instanceof ChangeBatStatusEvent) {
				ChangeBatStatusEvent changeBatEvent = (ChangeBatStatusEvent)event;
				// Each bat status picks an animation sequence on the bat model: wide is 1, axe 2,
				// bow 3, killed 4, TNT 5. Every other status, including unlisted ones, returns to
				// sequence 0.
				switch (changeBatEvent.newStatus) {
				case Bat.STATUS_WIDE:
					_soundManager.playSound(Sfx.GROW_BAT, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(1, false);
					break;
				case Bat.STATUS_INC_SPEED:
					_soundManager.playSound(Sfx.SPEEDUP_BAT, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
					break;
				case Bat.STATUS_INVERSE_CONTROL:
					_soundManager.playSound(Sfx.INVERSE_CONTROL, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
					break;
				case Bat.STATUS_SLOW_SPEED:
					_soundManager.playSound(Sfx.SLOW_BAT, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
					break;
				case Bat.STATUS_STICKY:
					_soundManager.playSound(Sfx.STICKY_BAT, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
					break;
				case Bat.STATUS_FREEZED_BAT:
					_soundManager.playSound(Sfx.FREEZE_BAT, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
					break;
				case Bat.STATUS_GOT_AXE:
					_soundManager.playSound(Sfx.GOT_AXE, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(2, false);
					break;
				case Bat.STATUS_GOT_BOW:
					_soundManager.playSound(Sfx.GOT_BOW, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(3, false);
					break;
				case Bat.STATUS_KILLED:
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(4, false);
					_soundManager.playSound(Sfx.BALL_BAT_DEATH, 0);
					break;
				case Bat.STATUS_GOT_TNT:
					_soundManager.playSound(Sfx.GOT_BOW, 0);
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(5, false);
					break;
				default:
					_playfieldSim.getObjectById(changeBatEvent.batObjectId).getAnimObj()
							.setAnimationSequence(0, false);
				}
			} else if (event instanceof EnableDisableWallsEvent) {
				enableDisableWalls((EnableDisableWallsEvent)event);
			} else if (event instanceof LevelEndEvent) {
				processLevelEndEvent((LevelEndEvent)event);
			} else if (event instanceof GameEndEvent) {
				// Ends the activity and returns at once. Later events in the same batch and the
				// chunk update are skipped.
				finish();
				return;
			} else if (event instanceof ScoreChangeEvent) {
				ScoreChangeEvent scoreEvent = (ScoreChangeEvent)event;
				// The server sends score changes as deltas, which are summed locally.
				_currentScore += scoreEvent.amount;
			} else if (event instanceof ChangeObjectStateEvent) {
				processChangeObjectState((ChangeObjectStateEvent)event);
			} else if (event instanceof IncreaseLivesEvent) {
				// Adds one life locally. The next BallLostEvent replaces the counter with the
				// server's leftBalls value.
				_ballsCounter++;
				_soundManager.playSound(Sfx.EXTRA_LIFE, 0);
			}
		}

		if (notifyBricks) {
			_chunkManager.updateScene();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pauses the GL thread with the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		_mainView.onPause();
	}

	/**
	 * While a score is being submitted, the GL view is detached instead of resumed, so rendering
	 * does not start again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(_currentGameState == GAME_STATE_SENDING_SCORE) {
			_rootView.removeView(_mainView);
		} else {
			_mainView.onResume();
		}
	}

	/**
	 * Stops the game on every stop. onRestart then finishes the activity unless a score is being
	 * sent, so there is no resume into a dead session.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Marking the game over first makes the disconnect handling return without a dialog when it
		// fires during the shutdown below.
		_currentGameState = GAME_STATE_GAME_OVER;
		// Stopping the server, closing the connection and stopping sensors run on a worker thread,
		// so the UI thread does not wait on them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (_serverMode && _gameServer != null) {
					_gameServer.stopGame();
					_gameServer.stopServer();
				}

				if (_serverConnection != null) {
					_serverConnection.close();
				}
				if (_useSensors && _orientationProvider != null)
					_orientationProvider.stopSensors();
			}
		}).start();
		_soundManager.releaseResources();
	}
	
	/**
	 * Sensors restart on each start to match stopSensors in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (_useSensors && _orientationProvider != null)
			_orientationProvider.startSensors();
	}

	/**
	 * Hosts a multiplayer or battle game on this device. The local player joins through an
	 * in-process connection, a dialog collects remote players, and its start button launches the
	 * game on the server.
	 */
	private void createServer() {
		_serverMode = true;
		// The in-process connection uses id -1 and reports to the same listener as remote
		// connections, so the host follows the same message flow as a client.
		LocalClientConnection connection = new LocalClientConnection(-1);
		connection.setListener(_gameEventReceiver);
		try {
			// make the device discoverable for bluetooth clients
			if( _connectionType == Globals.CONNECTION_TYPE_BLUETOOTH 
					&& (_gameMode == Globals.GAME_MODE_BATTLE || _gameMode == Globals.GAME_MODE_MULTIPLAYER_SERVER)) {
			    // Only hosting modes over Bluetooth ask the system to make the device
			    // discoverable, for 240 seconds.
			    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 240);
			    startActivity(discoverableIntent);
			}
				// The server is built on a worker thread and joined at once, so this method blocks
				// until construction ends; if construction fails, _gameServer stays null and the
				// activity ends with the error shown.
				Thread serverCreationThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							_gameServer = new BreakerGameServer(new LevelRepository(CraftBreakerActivity.this), _gameMode, _connectionType);
						} catch (IOException e) {
							_activityHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CraftBreakerActivity.this, "Failed to create game server", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
				serverCreationThread.start();
				serverCreationThread.join();
				if (_gameServer == null) {
					finish();
					return;
				}
			
			// Battle mode takes its starting ball count from preferences; other modes keep the
			// server's own count.
			if(_gameMode == Globals.GAME_MODE_BATTLE) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				int ballCount = prefs.getInt(getString(R.string.SELECTED_BALLS_COUNTER_PREF), Globals.START_BALLS_COUNT);
				_gameServer.setBallCounterForBattle(ballCount);
			}
			
		} catch (InterruptedException e) {
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CraftBreakerActivity.this, "Failed to create game server", Toast.LENGTH_LONG).show();
				}
			});
		}

		// The local player joins its own server under the stored name. That name is later matched
		// against the config.
		_serverConnection = _gameServer.connectLocalClient(connection, _playerName);

		final SelectClientsDlg clientSelectDlg = SelectClientsDlg.createInstance(CraftBreakerActivity.this, _gameServer);
		if(_connectionType == Globals.CONNECTION_TYPE_WIFI && (_gameMode == Globals.GAME_MODE_BATTLE || _gameMode == Globals.GAME_MODE_MULTIPLAYER_SERVER))
		{
			// show the local IP address in the dialog title
			try {
				WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wm.getConnectionInfo().getIpAddress();
				String ip = String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff,
						ipAddress >> 24 & 0xff);
				if(ip.equals("0.0.0.0"))
					clientSelectDlg.setTitle(getString(R.string.select_players));
				else
					clientSelectDlg.setTitle(getString(R.string.select_players) + "\r\n IP: " + ip);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Starting dismisses the dialog and configures the server on a worker thread. The state
		// becomes WAITING_FOR_CONFIG before startGame, so the config that the local connection
		// receives is accepted by the listener.
		clientSelectDlg.setEventReceiver(new SelectClientsDlg.ISelectClientEventReceiver() {
			@Override
			public void onStart(SelectClientsDlg dialog) {
				dialog.dismiss();
				Thread serverConfigThread = new Thread(new Runnable() {
					@Override
					public void run() {
						_currentGameState = GAME_STATE_WAITING_FOR_CONFIG;
						_gameServer.setStartLevel(_startLevel);
						_gameServer.setServerEventReceiver(_serverEventHandler);
						_gameServer.startGame();
					}
				});
				serverConfigThread.start();
			}

			@Override
			public void onCancel(SelectClientsDlg dialog) {
				dialog.dismiss();
				finish();
			}
		});
		clientSelectDlg.show(getSupportFragmentManager(), "dlg");
		// The server starts listening after the dialog is shown, so remote players can join while
		// the host watches the list.
		_gameServer.startServer();
	}

	/**
	 * Chooses the client transport from the stored connection type. It is also the entry point for
	 * returning to server selection after a cancelled connection attempt.
	 */
	private void createClientOnly() {
		if(_connectionType == Globals.CONNECTION_TYPE_WIFI) {
			createWifiClient();
		} else {
			createBluetoothClient();
		}
	}
	
	/**
	 * The connection built here has no host and is handed to the Wi-Fi server-list dialog. A
	 * chosen or typed address then goes through connectToServer, which replaces it with a new
	 * connection.
	 */
	private void createWifiClient() {
		_serverConnection = new KryoClientConnection(null, Globals.SERVER_TCP_PORT, Globals.SERVER_UDP_PORT);
		_serverConnection.setListener(_gameEventReceiver);
		final SelectWifiServerDlg serverSelectDlg = SelectWifiServerDlg.createInstance(this, (KryoClientConnection)_serverConnection);
		serverSelectDlg.setEventreceiver(new SelectWifiServerDlg.IServerListReceiver() {
			@Override
			public void onManualConnection(SelectWifiServerDlg dialog) {
				dialog.dismiss();
				showEnterIpDialog();
			}
			@Override
			public void onItemSelect(SelectWifiServerDlg dialog, String serverIp) {
				dialog.dismiss();
				connectToServer(serverIp, null);
			}
			@Override
			public void onCancel(SelectWifiServerDlg dialog) {
				dialog.dismiss();
				finish();
			}
		});
		serverSelectDlg.show(getSupportFragmentManager(), "serverList");
		// Shows the one-time Wi-Fi help message over the server list.
		showWifiInfo();
	}
	
	private void createBluetoothClient() {
		// If the server-list dialog is already attached, it is reused and not shown a second time.
		SelectBTserverDlg serverSelectDlg = (SelectBTserverDlg)getSupportFragmentManager().findFragmentByTag("serverList");
		if(serverSelectDlg == null) 
			serverSelectDlg = SelectBTserverDlg.createInstance(CraftBreakerActivity.this);
		else 
		{
			if(serverSelectDlg.isAdded()) return;
		}
		serverSelectDlg.setEventReceiver(new SelectBTserverDlg.IServerListReceiver() {
			@Override
			public void onCancel(SelectBTserverDlg dialog) {
				dialog.dismiss();
				finish();
			}
			@Override
			public void onItemSelect(SelectBTserverDlg dialog, BluetoothDevice selectedDevice) {
				dialog.dismiss();
				connectToServer(null, selectedDevice);
			}
		});
		serverSelectDlg.show(getSupportFragmentManager(), "serverList");
	}

	/**
	 * Connects to a server by IP, or by Bluetooth device when the IP is null. A "please wait"
	 * dialog shows while the connection is made on a worker thread.
	 */
	private void connectToServer(final String selectedServerIp, final BluetoothDevice selectedBtDevice) {
		// Tagged "messageDlg" so the disconnect handlers can find and dismiss it.
		_messageDlg = MessageDlg.createInstance(CraftBreakerActivity.this);
		_messageDlg.setMessage(getString(R.string.connecting_to_server));
		_messageDlg.setTitle(getString(R.string.please_wait));
		_messageDlg.setButtonMessage(getString(R.string.cancel));
		// The one button first cancels and later acknowledges a failure. Either way it sets the
		// state to GAME_STATE_INITIALIZED, so the disconnect handler ignores the close, drops the
		// connection and reopens server selection.
		_messageDlg.setEventReceiver(new MessageDlg.IMessageDialogEventReceiver() {
			@Override
			public void onOkButtonClick(MessageDlg dialog) {
				_currentGameState = GAME_STATE_INITIALIZED;
				if (_serverConnection != null) {
					_serverConnection.close();
					_serverConnection = null;
				}
				_activityHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(_messageDlg != null)
								_messageDlg.dismiss();
							// Together with the 500 ms post delay, server selection reappears
							// about one second after the press.
							SystemClock.sleep(500);
							createClientOnly();
						}
					}, 500);
			}
		});
		_messageDlg.show(getSupportFragmentManager(), "messageDlg");

		// Connecting runs off the UI thread. On failure, only the dialog text changes, and its
		// button leads back to server selection.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(selectedServerIp == null) {
					_serverConnection = new BluetoothClientConnection(selectedBtDevice, UUID.fromString(Globals.GAME_UUID));
				} else {
					_serverConnection = new KryoClientConnection(selectedServerIp, Globals.SERVER_TCP_PORT, Globals.SERVER_UDP_PORT);
				}
				_serverConnection.setListener(_gameEventReceiver);
				try {
					_serverConnection.connect();
					_serverConnection.start();
					GameReq gameReq = new GameReq();
					gameReq.playerName = _playerName;
					// The state is set before GameReq is sent, so a fast GameReqConf or
					// GameReqRejected reply is not dropped by the listener's state filter.
					_currentGameState = GAME_STATE_WAITING_FOR_SERVER_ACCEPT;
					_serverConnection.send(gameReq);
				} catch (Exception e) {
					e.printStackTrace();
					_activityHandler.post(new Runnable() {
						@Override
						public void run() {
							_messageDlg.setMessage(getString(R.string.failed_to_connect));
							_messageDlg.setTitle(getString(R.string.failed));
							_messageDlg.setButtonMessage(getString(R.string.ok));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the whole level from a server config, called from the connection listener. It resets
	 * the world under the lock, recreates the simulator, gives balls and bats their models, then
	 * either waits for a tap (host) or reports ready (client).
	 */
	private void createSceneFromConfig(NewGameConfig config) {
		LevelRepository levelRepo = new LevelRepository(this);
		LevelDescriptor level = levelRepo.getLevelDescriptor(config.levelNumber);
		// The config can switch this device into battle mode and sets up one score entry per
		// player in config order. The battle board later lists players in that order.
		if(config.gameMode == Globals.GAME_MODE_BATTLE) {
			_gameMode = Globals.GAME_MODE_BATTLE;
			_battleScoreInfo = new PlayerBattleScoreInfo[config.players.length];
			for (int i = 0; i < _battleScoreInfo.length; ++i) {
				_battleScoreInfo[i] = new PlayerBattleScoreInfo(config.players[i]);
			}
		}
			
		// Everything from clearing the animations to the name labels happens under the lock, so
		// the GL thread never draws a world being torn down.
		_renderLocker.lock();
		_animatedElementsContainer.removeAllObjects();
		_world.removeAll();
		// Monsters still alive from the previous level go with the world, so their pool entries are freed.
		_objectFactory.resetBorrowedObjects();
		prepareScene();
		// Ball count comes from the config, overriding whatever the previous level left.
		_ballsCounter = config.ballCount;
		//create server-copy of this scene 
		_playfieldSim = new PlayfieldSimulatorClientSide(Globals.BOX_SIZE);
		// The simulator is built from the config and the level's descriptor, both using
		// Globals.BOX_SIZE. Its object list drives which models are created next.
		_playfieldSim.createFromConfig(config, Globals.BOX_SIZE, level);
		
		// create all referred objects
		SparseArray<BaseGameObject> createdObjectsList = _playfieldSim.getCreatedObjectsList();
		// Only balls and bats get models here. Bonuses, monsters and shots get theirs later
		// through CreateNewObjectEvent.
		for (int i = 0; i < createdObjectsList.size(); ++i) {
			BaseGameObject object = createdObjectsList.valueAt(i);
			if (object instanceof Ball) 
			{
				IAnimatedObject ball = _objectFactory.getBall();
				object.setAnimObj(ball);
				PointF pos = object.getPosition();
				ball.setPosition(pos.x, Globals.BALL_POSY, pos.y);
			} 
			else if(object instanceof Bat)
			{
				Bat bat = (Bat)object;
				IAnimatedObject batObj = _objectFactory.getBat();
				object.setAnimObj(batObj);
				// Each bat is turned about the Y axis to face its side and placed BAT_MARGIN
				// inside that playfield edge. The wall on a player's side is hidden and joins the
				// animation container, so temporary-wall animations can show it again.
				switch(bat.getOrientation()) {
				case Bat.ORIENTATION_BOTTOM:
					batObj.setRotation((float)Math.PI, 0.0f, 1.0f, 0.0f);
					batObj.setPosition(0.0f, Globals.BAT_POSY, _playfieldSim._playfieldSize.bottom - Globals.BAT_MARGIN);
					_wallBottom.setVisibility(false);
					_animatedElementsContainer.addAnimatedObject(_wallBottom);
					break;
				case Bat.ORIENTATION_LEFT:
					batObj.setRotation(-(float)Math.PI / 2.0f, 0.0f, 1.0f, 0.0f);
					batObj.setPosition(_playfieldSim._playfieldSize.left + Globals.BAT_MARGIN, Globals.BAT_POSY, 0.0f);
					_wallLeft.setVisibility(false);
					_animatedElementsContainer.addAnimatedObject(_wallLeft);
					break;
				case Bat.ORIENTATION_RIGHT:
					batObj.setRotation((float)Math.PI / 2.0f, 0.0f, 1.0f, 0.0f);
					batObj.setPosition(_playfieldSim._playfieldSize.right - Globals.BAT_MARGIN, Globals.BAT_POSY, 0.0f);
					_wallRight.setVisibility(false);
					_animatedElementsContainer.addAnimatedObject(_wallRight);
					break;
				case Bat.ORIENTATION_TOP:
					batObj.setRotation(-(float)Math.PI * 2.0f, 0.0f, 1.0f, 0.0f);
					batObj.setPosition(0.0f, Globals.BAT_POSY, _playfieldSim._playfieldSize.top + Globals.BAT_MARGIN);
					_wallTop.setVisibility(false);
					_animatedElementsContainer.addAnimatedObject(_wallTop);
					break;
				}

			}
		}

		// The chunk manager builds brick meshes from the level data. Its level map is given to the
		// simulator, so both work on the same brick grid.
		_chunkManager = new BrickChunkManager(level.levelData, Globals.CHUNK_SIZE, Globals.BOX_SIZE,
				"brick_atlas", _world, _objectFactory.getShader());
		_playfieldSim.setBrickData(_chunkManager.getLevelMap());

		// Makes the next frame take the firstRunDraw path, which hides the loading image.
		_firstDraw = true;
		// Picks the local player's info by name. If no name matches, _myPlayerInfo keeps its
		// earlier value.
		for(PlayerInfo info : config.players) {
			if(info.playerName.equals(_playerName)) {
				_myPlayerInfo = info;
			}
		}
		
		// create user names labels if required
		if(!_userLabelsWereShown) {
			// Name labels are shown only once per activity. Single-player marks them as already
			// shown, so none appear there.
			createPlayersNamesLabels(config);
		}
		_renderLocker.unlock();
		prepareCamera();
		
		// The host waits for a tap before reporting ready. A client reports ready at once and
		// waits for GameStart.
		if(_serverMode) {
			_currentGameState = GAME_STATE_WAIT_FOR_START_CLICK;
		} else {
			_currentGameState = GAME_STATE_WAITING_FOR_START;
			_serverConnection.send(new PlayerRdy());
		}
	}
	
	/**
	 * Replaces the camera with one for the local player's side. All four sides use the same
	 * numbers and differ only in position; an unlisted position keeps the current camera.
	 */
	private void prepareCamera() {
		PlayerCamera myCam = _playerCamera;
		switch(_myPlayerInfo.playerPosition) {
			case ClientPlayer.POSITION_BOTTOM:
				myCam = new PlayerCamera(ClientPlayer.POSITION_BOTTOM, 65, 75);
				break;
			case ClientPlayer.POSITION_RIGHT:
				myCam = new PlayerCamera(ClientPlayer.POSITION_RIGHT, 65, 75);
				break;
			case ClientPlayer.POSITION_TOP:
				myCam = new PlayerCamera(ClientPlayer.POSITION_TOP, 65, 75);
				break;
			case ClientPlayer.POSITION_LEFT:
				myCam = new PlayerCamera(ClientPlayer.POSITION_LEFT, 65, 75);
				break;
		}
		myCam.setLookAtVector(0, -4, 0);
		myCam.setCurrentAngle(0.45f);
		_playerCamera = myCam;
		_world.setCameraTo(_playerCamera);
	}

	/**
	 * Handles touch by state. During a round it controls the bat or camera and fires. While
	 * waiting it starts the round. After a battle it forwards taps to the OK sprite.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(_currentGameState == GAME_STATE_RUNNING) 
		{
			if(!_useSensors) {
				processJoystickEvents(event);
			} else {
				processJoystickCameraOnly(event);
			}
			// Every new finger, first or additional, sends a fire action on its own thread.
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				final long JOYSTICK_SEND_RATE = 50;
				// sendDelay is what remains of the 50 ms gap. If the last send is scheduled in the
				// future, the gap stretches. Example: last send stamped at 1000 and now 980, so
				// elapsed is -20, delay is 70, the stamp becomes 1050 and the fire thread sleeps
				// 70 ms.
				final long sendDelay = JOYSTICK_SEND_RATE - (SystemClock.uptimeMillis() - _lastJoystickSend);
				if(sendDelay > JOYSTICK_SEND_RATE) {
					_lastJoystickSend = SystemClock.uptimeMillis() + sendDelay;
				} else {
					_lastJoystickSend = SystemClock.uptimeMillis();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(sendDelay > 0)
							SystemClock.sleep(sendDelay);
						GameEventSet eventsSet = new GameEventSet();
						eventsSet.tick = _lastReceivedTick;
						eventsSet.events = new GameEvent[1];
						eventsSet.events[0] = new PlayerActionFire();
						_serverConnection.send(eventsSet);
					}
				}).start();
			}
		}
		
		// On the host, the first tap after a config or a lost ball reports ready. The send runs on
		// a worker thread.
		if(_currentGameState == GAME_STATE_WAIT_FOR_START_CLICK && event.getAction() == MotionEvent.ACTION_DOWN) {
			_currentGameState = GAME_STATE_WAITING_FOR_START;
			new Thread(new Runnable() {
				@Override
				public void run() {
					_serverConnection.send(new PlayerRdy());
				}
			}).start();
		}
		
		// The OK sprite exists only after the battle score board is shown, so this does nothing
		// after a normal game over.
		if(_currentGameState == GAME_STATE_GAME_OVER && _okButtonSprite != null) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				_okButtonSprite.checkClickEvent((int)event.getX(), (int)event.getY());
			}
		}
			
		
		return super.onTouchEvent(event);
	}

	/**
	 * Sensor mode uses touch only to tilt the camera. Each event turns the camera by 0.1 times the
	 * change in vertical offset. Example: offsets 10 then 4 give 0.6 and store 4. A pointer id of
	 * -1 means no finger, so the stored offset resets to 0.
	 */
	private void processJoystickCameraOnly(MotionEvent event) {
		_joystick.processMotionEvent(event);
		if(_joystick.getPointnerId() == -1) {
			_lastInclination = 0.0f;
			return;
		}
		PointF offset = _joystick.getInclination();
		float inclination = (_lastInclination - offset.y) * 0.1f;
		_lastInclination = offset.y;
		
		// Locked because the GL thread renders through this camera.
		_renderLocker.lock();
		_playerCamera.moveByAngle(inclination);
		_renderLocker.unlock();
	}

	/**
	 * Joystick mode sends the horizontal offset, negated, as a PlayerMoveEvent. Events inside the
	 * 50 ms window are dropped, not queued. Releasing the stick sends a single StoreOffsetEvent.
	 */
	private void processJoystickEvents(MotionEvent event) {
		_joystick.processMotionEvent(event);
		if(_joystick.getPointnerId() != -1) {
			_lastOffsetWasStored = false;
			final long JOYSTICK_SEND_RATE = 50;
			if(SystemClock.uptimeMillis() - _lastJoystickSend < JOYSTICK_SEND_RATE)
				return;
			_lastJoystickSend = SystemClock.uptimeMillis();
			
			PointF offset = _joystick.getInclination();
			PlayerMoveEvent moveEvent = new PlayerMoveEvent();
			
			moveEvent.posX = (offset.x * -1.0f);
			GameEventSet eventsSet = new GameEventSet();
			eventsSet.tick = _lastReceivedTick;
			eventsSet.events = new GameEvent[1];
			eventsSet.events[0] = moveEvent;
			_serverConnection.send(eventsSet);
		}
		else {
			if(!_lastOffsetWasStored) {
				_lastOffsetWasStored = true;
				GameEventSet eventsSet = new GameEventSet();
				eventsSet.tick = _lastReceivedTick;
				eventsSet.events = new GameEvent[1];
				eventsSet.events[0] = new StoreOffsetEvent();
				_serverConnection.send(eventsSet);
			}
		}
	}

	/**
	 * The state changes before the dialog update is posted, so a NewGameConfig arriving right
	 * after the confirmation is not filtered out.
	 */
	private void processGameReqConfEvent() {
		_currentGameState = GAME_STATE_WAITING_FOR_CONFIG;
		_activityHandler.post(new Runnable() {
			@Override
			public void run() {
				_messageDlg.setTitle(getString(R.string.successfully_connected));
				_messageDlg.setMessage(getString(R.string.waiting_for_server_start));
			}
		});
	}

	/**
	 * Called from updateScene, on the GL thread under the lock. It scores battle mode, takes the
	 * server's remaining ball count, and either ends the game or resets bats and simulator for the
	 * next ball.
	 */
	private void processBallLostEvent(BallLostEvent event) {
		_soundManager.playSound(Sfx.BALL_LOST, 0);
		
		// add points to every player except the one who lost the ball
		if(_gameMode == Globals.GAME_MODE_BATTLE) {
			// Everyone except the side that lost the ball scores. With four players and the bottom
			// losing, the other three gain a point, and the local battle points rise unless the
			// local player is at the bottom.
			if(event.loosingBatEdge != _myPlayerInfo.playerPosition) {
				_battlePoints++;
			}
			for(int i = 0; i < _battleScoreInfo.length; ++i) {
				if(event.loosingBatEdge != _battleScoreInfo[i].playerInfo.playerPosition) {
					_battleScoreInfo[i].score++;
				}
			}
		}
		
		// The server's count is authoritative and overwrites any lives added locally.
		_ballsCounter = event.leftBalls;
		if (_ballsCounter == 0) {
			if(_gameMode == Globals.GAME_MODE_BATTLE)
				displayBattleScore();
			else
				gameOver();
			return;
		}

		// The host restarts at once, still under the frame's lock, and waits for a tap. A client
		// waits 3 seconds, restarts under the lock on the UI thread, then reports ready.
		if (_serverMode) {
			_currentGameState = GAME_STATE_WAIT_FOR_START_CLICK;
			_playfieldSim.restart();
		} 
		else 
		{
			_currentGameState = GAME_STATE_WAITING_FOR_START;
			_activityHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_renderLocker.lock();
					_playfieldSim.restart();
					_renderLocker.unlock();
					_serverConnection.send(new PlayerRdy());
				}
			}, 3000);
		}
		// Every bat returns to normal status and its base animation, so powers such as wide or
		// sticky do not carry into the next ball.
		SparseArray<BaseGameObject> createdObjectsList = _playfieldSim.getCreatedObjectsList();
		for (int i = 0; i < createdObjectsList.size(); ++i) {
			BaseGameObject object = createdObjectsList.valueAt(i);
			if (object instanceof Bat) {
				((Bat)object).setCurrentStatus(Bat.STATUS_NORMAL);
				object.getAnimObj().setAnimationSequence(0, false);
				object.getAnimObj().setColor(0.0f, 0.0f, 0.0f, -1.0f);
			}
		}
		// Pooled monster models handed out during the lost ball are reclaimed.
		_objectFactory.resetBorrowedObjects();
	}

	/**
	 * Shows a brick explosion at the destroyed cell, playing its animation once and then removing
	 * it.
	 */
	private void processBrickDestroyedEvent(BrickDestroyedEvent event) {
		_soundManager.playSound(Sfx.BRICK_DESTRUCT, 0);
		SimpleVector chunkOffset = _chunkManager.getChunkOffset();
		final IAnimatedObject brickAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BRICK_EXPLOSION);
		brickAnim.addToWorld(_world);
		// Grid index to world position: chunk offset plus the index times the box size, plus half
		// a box to reach the cell centre. For example ix 3 lands at offset.x plus 3.5 box sizes.
		brickAnim.setPosition(chunkOffset.x + (event.ix * Globals.BOX_SIZE) + Globals.HALF_BOX_SIZE, 0.0f, (event.iz * Globals.BOX_SIZE) + chunkOffset.z
				+ Globals.HALF_BOX_SIZE);
		brickAnim.setVisibility(true);
		brickAnim.setAnimationEnabled(true);
		brickAnim.setAnimEventReceiver(new IAnimationEventReceiver() {
			@Override
			public void OnAnimationEnd(final IAnimatedObject obj) {
				// Removal is posted to the UI thread and done under the lock, so the world and
				// container are not changed in the middle of the frame that reported the end.
				_activityHandler.post(new Runnable() {
					@Override
					public void run() {
						_renderLocker.lock();
						obj.removeFromWorld(_world);
						_animatedElementsContainer.removeObject(obj);
						_renderLocker.unlock();
					}
				});
			}
		});
		_animatedElementsContainer.addAnimatedObject(brickAnim);
	}

	/**
	 * Gives a newly created simulator object its model, chosen by type. Ids the simulator does not
	 * know and unlisted types are ignored.
	 */
	private void processCreateNewObjectEvent(CreateNewObjectEvent event) {
		BaseGameObject parentObject = _playfieldSim.getCreatedObjectsList().get(event.objectId);
		if(parentObject == null)
			return;

		switch (event.objectType) {
		case GameObjectTypes.BONUS_ITEM:
			createBonusObject(event, parentObject);
			break;
		case GameObjectTypes.CREEPER:
			createCreeperObject(parentObject, event.addParam);
			break;
		case GameObjectTypes.AXE_SHOT:
			createAxeShoot(parentObject, event);
			break;
		case GameObjectTypes.ARROW:
			createArrow(parentObject, event);
			break;
		case GameObjectTypes.TNT_SHOT:
			createTntShoot(parentObject, event);
			break;
		}
	}

	/**
	 * Picks the bonus model from the bonus kind, places it at the object's position at the
	 * standard object height, and loops its first sequence. The model is attached to the object so
	 * a later RemoveObjectFromScene can take it out.
	 */
	private void createBonusObject(CreateNewObjectEvent event, BaseGameObject parentObject) {
		_soundManager.playSound(Sfx.BONUS_CREATE, 0);
		IAnimatedObject bonusAnim = null;

		switch (event.addParam) {
		case BonusItem.BONUS_GROW_BAT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_RED_APPLE);
			break;
		case BonusItem.BONUS_INC_SPEED_BAT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_GREEN_APPLE);
			break;
		case BonusItem.BONUS_INC_SPEED_BALL:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE1);
			break;
		case BonusItem.BONUS_INVERSE_CONTROL:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE2);
			break;
		case BonusItem.BONUS_SLOW_BAT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE3);
			break;
		case BonusItem.BONUS_STICKY_BAT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE4);
			break;
		case BonusItem.BONUS_CRAZY_BALL:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE5);
			break;
		case BonusItem.BONUS_FREEZE_BAT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOTTLE6);
			break;
		case BonusItem.BONUS_WALLS:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_UMBRELLA);
			break;
		case BonusItem.BONUS_HEART:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_HEART);
			break;
		case BonusItem.BONUS_SWORD:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_SWORD);
			break;
		case BonusItem.BONUS_AXE:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_AXE);
			break;
		case BonusItem.BONUS_BOW:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_BOW);
			break;
		case BonusItem.BONUS_TNT:
			bonusAnim = _objectFactory.getObjectByType(GameObjectFactory.OBJ_TNT);
			break;
		}

		PointF pos = parentObject.getPosition();
		bonusAnim.setPosition(pos.x, Globals.DEFAULT_OBJECTS_POSY, pos.y);
		bonusAnim.setAnimationEnabled(true);
		bonusAnim.setAnimationLooped(true);
		bonusAnim.setAnimationSequence(0, true);
		bonusAnim.addToWorld(_world);
		_animatedElementsContainer.addAnimatedObject(bonusAnim);
		parentObject.setAnimObj(bonusAnim);
	}

	/**
	 * Subtype 0 takes a creeper model from the factory and any other subtype an enderman. The
	 * model is placed at the object's own height.
	 */
	private void createCreeperObject(BaseGameObject parentObject, int subType) {
		_soundManager.playSound(Sfx.CREEPER_CREATE, 0);
		IAnimatedObject creeper;
		if (subType == 0) {
			creeper = _objectFactory.getAnimatedCreeper();
		} else {
			creeper = _objectFactory.getAnimatedEnderman();
		}
		// Factory models can be reused, so animation and rotation are reset before placement.
		creeper.resetAnimation();
		creeper.resetRotation();
		PointF pos = parentObject.getPosition();
		float creeperYPos = ((BaseGameObject3D)parentObject).getHeightPos();
		creeper.setPosition(pos.x, creeperYPos, pos.y);
		creeper.addToWorld(_world);
		_animatedElementsContainer.addAnimatedObject(creeper);
		parentObject.setAnimObj(creeper);
	}

	/**
	 * Objects that never got a model are skipped.
	 */
	private void processRemoveObjectEvent(RemoveObjectFromScene event) {
		IAnimatedObject objAnim = event.gameObj.getAnimObj();
		if (objAnim != null) {
			_animatedElementsContainer.removeObject(objAnim);
			objAnim.removeFromWorld(_world);
		}
	}

	/**
	 * Shows or hides temporary walls on sides without a permanent wall. The simulator's temporary
	 * flag makes repeated enable or disable events do nothing more than play their sound.
	 */
	private void enableDisableWalls(EnableDisableWallsEvent event) {
		if (event.enable) {
			_soundManager.playSound(Sfx.WALL_ENTER, 0);
			if (_playfieldSim.getHasTemporaryEnabledWalls())
				return;
			// The flag is set before animating, so a second enable before the walls finish
			// entering returns early.
			_playfieldSim.setHasTemporaryEnabledWalls(true);
			if (!_playfieldSim._hasTopWall) {
				_wallTop.setVisibility(true);
				_wallTop.setAnimationSequence(0, false);
			}
			if (!_playfieldSim._hasBottomWall) {
				_wallBottom.setVisibility(true);
				_wallBottom.setAnimationSequence(0, false);
			}
			if (!_playfieldSim._hasLeftWall) {
				_wallLeft.setVisibility(true);
				_wallLeft.setAnimationSequence(0, false);
			}
			if (!_playfieldSim._hasRightWall) {
				_wallRight.setVisibility(true);
				_wallRight.setAnimationSequence(0, false);
			}
		} else {
			// Disabling only starts sequence 1. The shared wall receiver hides each wall when that
			// sequence ends.
			_soundManager.playSound(Sfx.WALL_EXIT, 0);
			if (!_playfieldSim.getHasTemporaryEnabledWalls())
				return;
			_playfieldSim.setHasTemporaryEnabledWalls(false);
			if (!_playfieldSim._hasTopWall) {
				_wallTop.setAnimationSequence(1, false);
			}
			if (!_playfieldSim._hasBottomWall) {
				_wallBottom.setAnimationSequence(1, false);
			}
			if (!_playfieldSim._hasLeftWall) {
				_wallLeft.setAnimationSequence(1, false);
			}
			if (!_playfieldSim._hasRightWall) {
				_wallRight.setAnimationSequence(1, false);
			}
		}
	}

	/**
	 * Freezes every object's animation at once. Two seconds later it shows a "level completed"
	 * text, and when that page ends it shows the loading image and asks the server for the next
	 * level.
	 */
	private void processLevelEndEvent(LevelEndEvent event) {
		// immediately stop animation
		SparseArray<BaseGameObject> createdObjectsList = _playfieldSim.getCreatedObjectsList();
		for (int i = 0; i < createdObjectsList.size(); ++i) {
			BaseGameObject object = createdObjectsList.valueAt(i);
			IAnimatedObject objAnim = object.getAnimObj();
			if (objAnim != null)
				objAnim.setAnimationEnabled(false);
		}
		final int levelToUnlock = event.nextUnlockedLevel;
		_activityHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_soundManager.playSound(Sfx.LEVEL_END, 0);
				// Only the hosting device records level progress in its preferences.
				if (_serverMode) {
					unlockLevel(levelToUnlock);
				}
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
				TextDisplay textDisplay = new TextDisplay(metrics, _renderLocker, _animatedElementsContainer, tf, _world);
				// Text layout scales from a 480-pixel-high base. At 1080 pixels the scale is 2.25
				// and the margin 157.
				float scale = metrics.heightPixels / 480.0f;
				int textMargin = (int)(70 * scale);
				textDisplay.addPage();
				textDisplay.setBaseSustainTime(3000);
				textDisplay.setTextColor(0xffffffd0);
				_renderLocker.lock();
				textDisplay.addText(getString(R.string.level), 0, textMargin);
				textDisplay.addText(getString(R.string.completed), 0, textMargin);
				textDisplay.createAnimations();
				textDisplay.setEventReceiver(new TextDisplay.ITextDisplayEvents() {
					@Override
					public void onPageChange(TextDisplay display) {
						display.removeFromScene();
						showLoadScreen();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The state goes back to waiting for config before PlayerRdy is
								// sent, so the next level's config is accepted. The 3-second sleep
								// keeps the loading image up meanwhile.
								_currentGameState = GAME_STATE_WAITING_FOR_CONFIG;
								SystemClock.sleep(3000);
								_serverConnection.send(new PlayerRdy());
							}
						}).start();
					}
				});
				textDisplay.playAnimation();
				_renderLocker.unlock();
			}
		}, 2000);
	}

	/**
	 * Stores levelNum + 1 as the count of enabled levels, only if that raises it. With 3 enabled,
	 * level 3 stores 4, while level 2 changes nothing; the default is 1.
	 */
	private void unlockLevel(int levelNum) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = null;
		int enabledLevels = prefs.getInt(getString(R.string.ENABLED_LEVELS_PREF), 1);
		if (enabledLevels < levelNum + 1) {
			editor = prefs.edit();
			editor.putInt(getString(R.string.ENABLED_LEVELS_PREF), levelNum + 1);
			editor.commit();
		}
	}

	/**
	 * Callable from any thread: off the handler's thread it re-posts itself, and on it makes the
	 * loading image visible, full size and topmost.
	 */
	private void showLoadScreen() {
		if (Thread.currentThread() != _activityHandler.getLooper().getThread()) {
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					showLoadScreen();
				}
			});
		} else {
			_loadingScreen.setVisibility(View.VISIBLE);
			_rootView.bringChildToFront(_loadingScreen);
			_loadingScreen.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			Thread.yield();
		}
	}

	/**
	 * Same thread hand-off as showLoadScreen; firstRunDraw calls it from the GL thread.
	 */
	private void hideLoadScreen() {
		if (Thread.currentThread() != _activityHandler.getLooper().getThread()) {
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					hideLoadScreen();
				}
			});
		} else {
			_loadingScreen.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called by onDrawFrame for the first frame of a scene. Renders the world once, hides the loading screen
	 * and, on the very first call, schedules the firstRun method on the UI thread.
	 */
	private void firstRunDraw() {
		// Cleared first, so this path runs once per scene. It draws the world only, without skybox
		// or HUD.
		_firstDraw = false;
		_renderLocker.lock();
		_frameBuffer.clear();
		_world.renderScene(_frameBuffer);
		_world.draw(_frameBuffer);
		_frameBuffer.display();
		_renderLocker.unlock();
		hideLoadScreen();
		if (_firstRun) {
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					CraftBreakerActivity.this.firstRun();
				}
			});
			_firstRun = false;
		}
	}

	/**
	 * Runs once on the UI thread after the first frame. It may show the sensor hint once, then
	 * starts the game path for the stored mode; battle shares the hosting path, and an unlisted
	 * mode starts nothing.
	 */
	private void firstRun() {
		boolean accelerometerInfoWasShown;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		accelerometerInfoWasShown = prefs.getBoolean(getString(R.string.ACCELEROMETR_MESSAGE_PREF), false);
		if (!accelerometerInfoWasShown) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.ACCELEROMETR_MESSAGE_PREF), true);
			editor.commit();
			Toast.makeText(this, getString(R.string.accelerometer_info), Toast.LENGTH_LONG).show();
		}

		switch (_gameMode) {
		case Globals.GAME_MODE_SINGLEPLAYER:
			createServerSingleplayer();
			break;
		case Globals.GAME_MODE_MULTIPLAYER_SERVER:
			createServer();
			break;
		case Globals.GAME_MODE_MULTIPLAYER_CLIENT:
			createClientOnly();
			break;
		case Globals.GAME_MODE_BATTLE:
			createServer();
			break;
		}
	}

	/**
	 * Minimal scene for the wait before a level config arrives: ambient light, a camera and the
	 * skybox.
	 */
	private void prepareTemporaryScene() {
		_world.setAmbientLight(140, 140, 140);
		Camera cam = _world.getCamera();
		cam.setPosition(0, -20, 39);
		cam.lookAt(new SimpleVector(0.0f, 0.0f, -4.5f));

		_skybox = new SkyBox("sb_west", "sb_north", "sb_east", "sb_south", "sb_top", "sb_bottom", 140);
	}

	/**
	 * Single-player runs the server in-process with no player selection. The server is built on
	 * the calling thread and the game starts immediately.
	 */
	private void createServerSingleplayer() {
		_serverMode = true;
		// Marked true here so createSceneFromConfig never shows name labels in single-player.
		_userLabelsWereShown = true;
		LocalClientConnection connection = new LocalClientConnection(-1);
		connection.setListener(_gameEventReceiver);
		try {
			_gameServer = new BreakerGameServer(new LevelRepository(this), Globals.GAME_MODE_SINGLEPLAYER, Globals.CONNECTION_TYPE_WIFI);
		} catch (IOException e) {
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CraftBreakerActivity.this, "Failed to create game server", Toast.LENGTH_LONG).show();
				}
			});
			finish();
			return;
		}
		_serverConnection = _gameServer.connectLocalClient(connection, _playerName);
		_gameServer.startServer();

		// Set before startGame, so the config delivered through the local connection passes the
		// listener's state filter.
		_currentGameState = GAME_STATE_WAITING_FOR_CONFIG;
		_gameServer.setStartLevel(_startLevel);
		_gameServer.startGame();
	}

	/**
	 * Receives every message from the server connection, on the connection's side. Each state
	 * accepts only its expected message type, and anything else is dropped.
	 */
	private IGameListener _gameEventReceiver = new IGameListener() {
		@Override
		public void received(int connectionId, Object object) {
			switch (_currentGameState) {
			case GAME_STATE_WAITING_FOR_SERVER_ACCEPT:
				if (object instanceof GameReqConf) {
					processGameReqConfEvent();
				}
				if (object instanceof GameReqRejected) {
					_currentGameState = GAME_STATE_GAME_OVER;
					_activityHandler.post(new Runnable() {
						@Override
						public void run() {
							if (_messageDlg != null) {
								_messageDlg.setTitle("Game request rejected.");
								_messageDlg.setMessage("Check if you nick-name does not collide with other player name.");
							}
						}
					});
				}
				break;
			case GAME_STATE_WAITING_FOR_CONFIG:
				if (object instanceof NewGameConfig) {
					_activityHandler.post(new Runnable() {
						@Override
						public void run() {
							if (_messageDlg != null)
								_messageDlg.dismiss();
							_messageDlg = null;
						}
					});
					// The scene is built right here on the listener's thread. Only the dialog
					// dismissal is posted to the UI thread.
					createSceneFromConfig((NewGameConfig)object);
				}
				break;
			case GAME_STATE_WAITING_FOR_START:
				if (object instanceof GameStart) {
					// The client simulator starts moving when the server says the round begins.
					_playfieldSim.start();
					_currentGameState = GAME_STATE_RUNNING;
				}
				break;
			case GAME_STATE_RUNNING:
				if (object instanceof GameEventSet) {
					GameEventSet set = (GameEventSet)object;
					// Records the server tick so outgoing inputs can be stamped with it, then
					// feeds the event set to the simulator.
					_lastReceivedTick = set.tick;
					_playfieldSim.processServerEvents(set, _chunkManager);
				}
				break;
			}
		}

		@Override
		public void disconnected(int connectionId) {
			// This runs on the connection's thread, so it is handled on the UI thread, where an
			// onStop that came first has already marked the game over.
			_activityHandler.post(new Runnable() {
				@Override
				public void run() {
					// Disconnects after game over or a cancelled connection are expected and
					// ignored. During a round the state moves to game over, which also stops
					// input.
					if(_currentGameState == GAME_STATE_GAME_OVER || _currentGameState == GAME_STATE_INITIALIZED)
						return;
					if(_currentGameState == GAME_STATE_RUNNING)
						_currentGameState = GAME_STATE_GAME_OVER;
					// While the server list is open, the player is already choosing a new server,
					// so no dialog is shown.
					if(getSupportFragmentManager().findFragmentByTag("serverList") != null)
						return;
					MessageDlg messageDlg = (MessageDlg)getSupportFragmentManager().findFragmentByTag("messageDlg");
					if(messageDlg != null)
						messageDlg.dismiss();
			
					messageDlg = MessageDlg.createInstance(CraftBreakerActivity.this);
					messageDlg.setTitle(getString(R.string.disconnected));
					messageDlg.setMessage(getString(R.string.connection_lost));
					messageDlg.setButtonMessage(getString(R.string.ok));
					messageDlg.setEventReceiver(new MessageDlg.IMessageDialogEventReceiver() {
						@Override
						public void onOkButtonClick(MessageDlg dialog) {
							dialog.dismiss();
							finish();
						}
					});
					messageDlg.show(getSupportFragmentManager(), "messageDlgDisconnect");
				}
			});
		}

		@Override
		public void connected(int connectionId) {
		}
	};

	/**
	 * Builds the HUD on the GL thread from already loaded textures. The scale is 1.5 times height
	 * over 480. At 720 pixels it is 2.25, the 104 by 32 score background becomes 234 by 72, and
	 * the margin is 11.
	 */
	private void createUI() {
		float scale = (_height / 480.0f) * 1.5f;
		_scoreTextBlitter = new TextBlitter(TextureManager.getInstance().getTexture("cyfry"), 14, 16, scale);
		_scoreTextMargin = (int)(5 * scale);
		_scoreBgSpr = new BlitableSprite((int)(104 * scale), (int)(32 * scale), 104, 32, TextureManager.getInstance().getTexture("score_bg"),
				"score_bg");
		_scoreBgSpr.setTransparency(0xf);
		_battleScoreBgSpr = new BlitableSprite((int)(48 * scale), (int)(32 * scale), 48, 32, TextureManager.getInstance()
				.getTexture("battle_score_bg"), "battle_score_bg");
		_battleScoreBgSpr.setTransparency(0xf);
		_ballsBgSpr = new BlitableSprite((int)(64 * scale), (int)(32 * scale), 64, 32, TextureManager.getInstance().getTexture("balls_bg"),
				"balls_bg");
		_ballsBgSpr.setTransparency(0xf);
		_ballsBgSpr.setPosition(_width - (int)(64 * scale), 0, 0);
		// The ball-count x leaves room for two digits and the margin at the right edge.
		_ballCountTextMargin = _width - (_scoreTextBlitter.getTextSpacing() * 2) - _scoreTextMargin;
	}

	/**
	 * Ends a non-battle game: the state becomes game over at once, and after 2 seconds an animated
	 * "game over" text plays and leads to the score prompt.
	 */
	private void gameOver() {
		_currentGameState = GAME_STATE_GAME_OVER;
		// Battle mode ends through displayBattleScore instead, so only the state change applies
		// here.
		if(_gameMode == Globals.GAME_MODE_BATTLE)
			return;

		_activityHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrics = new DisplayMetrics();	
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
				TextDisplay textDisplay = new TextDisplay(metrics, _renderLocker, _animatedElementsContainer, tf, _world);
				float scale = metrics.heightPixels / 480.0f;
				int textMargin = (int)(80 * scale);
				textDisplay.addPage();
				textDisplay.setBaseSustainTime(3000);
				textDisplay.setTextColor(0xff00d100);
				_renderLocker.lock();
				textDisplay.addText(getString(R.string.game), 0, textMargin);
				textDisplay.addText(getString(R.string.over), 0, textMargin);
				textDisplay.createAnimations(1);
				textDisplay.setEventReceiver(new TextDisplay.ITextDisplayEvents() {
					@Override
					public void onPageChange(TextDisplay display) {
						display.removeFromScene();
						askToSendScore();
					}
				});
				textDisplay.playAnimation();
				_renderLocker.unlock();
				_soundManager.playSound(Sfx.GAME_OVER, 0);
			}
		}, 2000);
	}

	/**
	 * Called from updateScene on the GL thread under the lock. It adds one column row per player
	 * in config order and an OK button that ends the activity. onTouchEvent forwards taps to that
	 * button while the state is game over.
	 */
	private void displayBattleScore() {
		_currentGameState = GAME_STATE_GAME_OVER;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.heightPixels / 480.0f;
		int lineMargin = (int)(40 * scale);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
		ColumnTextDisplay colDisplay = new ColumnTextDisplay(metrics, tf, _world);
		for(int i = 0; i < _battleScoreInfo.length; ++i) {
			colDisplay.addItem(_battleScoreInfo[i].playerInfo.playerName, Integer.toString(_battleScoreInfo[i].score), lineMargin);
		}
		_okButtonSprite = BlitableSprite.createSprite(TextHelper
				.createTextBitmap("OK", (int)(50 * scale), 0xff0000ff, tf, 1.0f), "footer");
		colDisplay.addFooter(_okButtonSprite);
		colDisplay.createAnimations();
		_blitables.add(colDisplay);
		_animatedElementsContainer.addAnimatedObject(colDisplay);
		_okButtonSprite.setOnClickEvent(new BlitableSprite.IOnButtonClick() {
			@Override
			public void onClickEvent(BlitableSprite object) {
				finish();
			}
			@Override
			public void onReleaseEvent(BlitableSprite object) {
			}
		});
	}

	/**
	 * Applies a state change from the simulator. Balls get only a sound for speed-up or crazy
	 * status. Creepers change animation, and on death swap to a one-shot death model. Objects of
	 * other kinds are ignored.
	 */
	private void processChangeObjectState(ChangeObjectStateEvent event) {
		BaseGameObject creeper = _playfieldSim.getObjectById(event.objectId);
		if(creeper == null) 
			return;

		if(creeper instanceof Ball) {
			switch(event.newState) {
				case Ball.STATUS_INC_SPEED:
					_soundManager.playSound(Sfx.SPEEDUP_BALL, 0);
					break;
				case Ball.STATUS_CRAZY_BALL:
					_soundManager.playSound(Sfx.CRAZY_BALL, 0);
					break;
			}
			return;
		}
		if(!(creeper instanceof Creeper)) 
			return;
		Creeper creeperObj = (Creeper)creeper;
		switch (event.newState) {
		case Creeper.STATE_PAUSED:
			creeper.getAnimObj().resetAnimation();
			creeper.getAnimObj().setAnimationEnabled(false);
			break;
		case Creeper.STATE_MOVING:
			creeper.getAnimObj().setAnimationSequence(0, true);
			break;
		case Creeper.STATE_ROTATING:
		case Creeper.STATE_JUMPING:
			creeper.getAnimObj().resetAnimation();
			creeper.getAnimObj().setAnimationEnabled(false);
			break;
		// The living model goes back to the factory pool and leaves the world. A death model of
		// the same subtype takes its place, at the creeper's position and facing, and returns
		// itself to its pool when its animation ends.
		case Creeper.STATE_DEATH: // killed
			_soundManager.playSound(Sfx.CREEPER_DEATH, 0);
			_animatedElementsContainer.removeObject(creeper.getAnimObj());
			_playfieldSim.removeObjectById(creeper);
			final int creeperSubtype = creeperObj.getSubtype();
			if (creeperSubtype == 0) {
				_objectFactory.returnAnimatedCreeper(creeper.getAnimObj());
			} else {
				_objectFactory.returnAnimatedEnderman(creeper.getAnimObj());
			}
			creeper.getAnimObj().removeFromWorld(_world);

			IAnimatedObject newAnim;
			if (creeperSubtype == 0) {
				newAnim = _objectFactory.getAnimatedCreeperDeath();
			} else {
				newAnim = _objectFactory.getAnimatedEndermanDeath();
			}
			newAnim.setAnimationSequence(0, false);
			newAnim.setPosition(creeper.getPosition().x, 0, creeper.getPosition().y);
			
			newAnim.setRotation(creeperObj.getRotationAngleY(), 0, -1, 0);
			newAnim.addToWorld(_world);
			_animatedElementsContainer.addAnimatedObject(newAnim);
			// Cleanup is posted to the UI thread and done under the lock, like the other
			// end-of-animation handlers.
			newAnim.setAnimEventReceiver(new IAnimationEventReceiver() {
				@Override
				public void OnAnimationEnd(final IAnimatedObject sender) {
					_activityHandler.post(new Runnable() {
						@Override
						public void run() {
							_renderLocker.lock();
							_animatedElementsContainer.removeObject(sender);
							sender.removeFromWorld(_world);
							if (creeperSubtype == 0) {
								_objectFactory.returnAnimatedCreeperDeath(sender);
							} else {
								_objectFactory.returnAnimatedEndermanDeath(sender);
							}
							_renderLocker.unlock();
						}
					});
				}
			});
			break;
		}// end switch

	}

	/**
	 * Axe shot: the model turns a quarter turn per thrower side, starting at 0 for left, and is
	 * placed at the shot's position at standard object height.
	 */
	private void createAxeShoot(BaseGameObject parentObject, CreateNewObjectEvent event) {
		_soundManager.playSound(Sfx.THROW_AXE, 0);
		IAnimatedObject axeShoot = _objectFactory.getObjectByType(GameObjectFactory.OBJ_AXE);
		switch (event.addParam) {
		case Bat.ORIENTATION_BOTTOM:
			axeShoot.setRotation((float)Math.PI / 2, 0, -1, 0);
			break;
		case Bat.ORIENTATION_LEFT:
			axeShoot.setRotation(0, 0, -1, 0);
			break;
		case Bat.ORIENTATION_TOP:
			axeShoot.setRotation(-(float)Math.PI / 2, 0, -1, 0);
			break;
		case Bat.ORIENTATION_RIGHT:
			axeShoot.setRotation((float)Math.PI, 0, -1, 0);
			break;
		}
		PointF objPos = parentObject.getPosition();
		axeShoot.setPosition(objPos.x, Globals.DEFAULT_OBJECTS_POSY, objPos.y);
		axeShoot.addToWorld(_world);
		_animatedElementsContainer.addAnimatedObject(axeShoot);
		parentObject.setAnimObj(axeShoot);
	}

	/**
	 * The arrow's rotations are a quarter turn off the axe's. The arrow is not added to the
	 * animation container, so it is not animated.
	 */
	private void createArrow(BaseGameObject parentObject, CreateNewObjectEvent event) {
		_soundManager.playSound(Sfx.BOW_SHOT, 0);
		IAnimatedObject arrow = _objectFactory.getObjectByType(GameObjectFactory.OBJ_ARROW);
		switch (event.addParam) {
		case Bat.ORIENTATION_BOTTOM:
			arrow.setRotation((float)Math.PI, 0, -1, 0);
			break;
		case Bat.ORIENTATION_LEFT:
			arrow.setRotation((float)Math.PI / 2, 0, -1, 0);
			break;
		case Bat.ORIENTATION_TOP:
			arrow.setRotation(0, 0, -1, 0);
			break;
		case Bat.ORIENTATION_RIGHT:
			arrow.setRotation(-(float)Math.PI / 2, 0, -1, 0);
			break;
		}
		PointF objPos = parentObject.getPosition();
		arrow.setPosition(objPos.x, Globals.DEFAULT_OBJECTS_POSY, objPos.y);
		arrow.addToWorld(_world);
		parentObject.setAnimObj(arrow);
	}

	/**
	 * The TNT shot is not rotated and reuses the axe throw sound.
	 */
	private void createTntShoot(BaseGameObject parentObject, CreateNewObjectEvent event) {
		_soundManager.playSound(Sfx.THROW_AXE, 0);
		IAnimatedObject tntShootObj = _objectFactory.getObjectByType(GameObjectFactory.OBJ_TNT);
		PointF objPos = parentObject.getPosition();
		tntShootObj.setPosition(objPos.x, Globals.DEFAULT_OBJECTS_POSY, objPos.y);
		tntShootObj.addToWorld(_world);
		_animatedElementsContainer.addAnimatedObject(tntShootObj);
		parentObject.setAnimObj(tntShootObj);
	}
	
	/**
	 * Maps each Sfx id to its raw resource. playSound elsewhere uses these ids.
	 */
	private void initSoundManager() {
		_soundManager.loadSound(Sfx.BALL_LOST, R.raw.sfx_ball_lost);
		_soundManager.loadSound(Sfx.BALL_BAT_BOUNCE, R.raw.sfx_bounce_bat);
		_soundManager.loadSound(Sfx.BALL_BAT_DEATH, R.raw.sfx_bat_death);
		_soundManager.loadSound(Sfx.BONUS_CREATE, R.raw.sfx_bonus_create);
		_soundManager.loadSound(Sfx.BOW_SHOT, R.raw.sfx_bow_shot);
		_soundManager.loadSound(Sfx.CREEPER_CREATE, R.raw.sfx_creeper_create);
		_soundManager.loadSound(Sfx.CREEPER_DEATH, R.raw.sfx_creeper_death);
		_soundManager.loadSound(Sfx.BALL_BOUNCE_WALL, R.raw.sfx_bounce_wall);
		_soundManager.loadSound(Sfx.BRICK_DESTRUCT, R.raw.sfx_brick_destruct);
		_soundManager.loadSound(Sfx.CRAZY_BALL, R.raw.sfx_crazy_ball);
		_soundManager.loadSound(Sfx.EXTRA_LIFE, R.raw.sfx_extra_life);
		_soundManager.loadSound(Sfx.FREEZE_BAT, R.raw.sfx_freeze_bat);
		_soundManager.loadSound(Sfx.GAME_OVER, R.raw.sfx_game_over);
		_soundManager.loadSound(Sfx.GOT_AXE, R.raw.sfx_got_axe);
		_soundManager.loadSound(Sfx.GOT_BOW, R.raw.sfx_got_bow);
		_soundManager.loadSound(Sfx.GROW_BAT, R.raw.sfx_grow_bat2);
		_soundManager.loadSound(Sfx.INVERSE_CONTROL, R.raw.sfx_inverse_control);
		_soundManager.loadSound(Sfx.LEVEL_END, R.raw.sfx_level_end);
		_soundManager.loadSound(Sfx.SLOW_BAT, R.raw.sfx_slow_bat);
		_soundManager.loadSound(Sfx.SPEEDUP_BALL, R.raw.sfx_speedup_ball2);
		_soundManager.loadSound(Sfx.SPEEDUP_BAT, R.raw.sfx_speedup_bat);
		_soundManager.loadSound(Sfx.STICKY_BAT, R.raw.sfx_sticky_bat);
		_soundManager.loadSound(Sfx.THROW_AXE, R.raw.sfx_throw_axe2);
		_soundManager.loadSound(Sfx.WALL_ENTER, R.raw.sfx_wall_enter);
		_soundManager.loadSound(Sfx.WALL_EXIT, R.raw.sfx_wall_exit);
	}
	
	/**
	 * Only the hosting device offers leaderboard submission; clients finish at once.
	 */
	private void askToSendScore() {
		if(!_serverMode) {
			finish();
			return;
		}
		YesNoDlg askForScoreSending = YesNoDlg.createInstance(this);
		askForScoreSending.setMessage(getString(R.string.ask_send_score));
		askForScoreSending.show(getSupportFragmentManager(), "sendScoreDlg");
		askForScoreSending.setEventReceiver(new YesNoDlg.IYesNoDialogEventReceiver() {
			@Override
			public void onYesButtonClick(YesNoDlg dialog) {
				// The sending state keeps onResume from resuming rendering and onRestart from
				// finishing while the sign-in or leaderboard screens cover the activity.
				_currentGameState = GAME_STATE_SENDING_SCORE;
				_progressDialog = ProgressDialog.show(CraftBreakerActivity.this, getString(R.string.loading_data), getString(R.string.please_wait), true);
				sendScoreToServer();
				if (_progressDialog != null)
					_progressDialog.dismiss();
				finish();
			}		
			@Override
			public void onNoButtonClick(YesNoDlg dialog) {
				finish();
			}
		});
	}
	
	/**
	 * Submits the current score to the Play Games leaderboard for the last signed-in account. Any
	 * exception is printed and the activity goes on to finish.
	 */
	private void sendScoreToServer()
	{
		try {
			Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.submitScore(getString(R.string.leaderboard_hi_score), _currentScore);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Coming back after onStop, where the server, connection and sensors were shut down, ends the
	 * activity unless a score is being sent.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(_currentGameState == GAME_STATE_SENDING_SCORE) 
			return;
		else
			finish();
	}
	
	/**
	 * Reuses the name-entry dialog for a server address of up to 255 characters. Cancel returns to
	 * the Wi-Fi server list.
	 */
	private void showEnterIpDialog() {
		EnterNameDlg enterIp = EnterNameDlg.createInstance(this);
		enterIp.setNick("");
		enterIp.setMaxLen(255);
		enterIp.setTitle(getString(R.string.enter_server_ip));
		enterIp.show(getSupportFragmentManager(), "enterIpDlg");
		enterIp.setEventReceiver(new EnterNameDlg.IEnterNameDlgEventReceiver() {
			@Override
			public void onOkButtonClick(EnterNameDlg dialog) {
				dialog.dismiss();
				connectToServer(dialog.getNick(), null);
			}

			@Override
			public void onCancelClick(EnterNameDlg dialog) {
				dialog.dismiss();
				createWifiClient();
			}
		});
	}
	
	// shows the wifi client information message once; returns true if it was shown
	private boolean showWifiInfo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean infoWasShown = prefs.getBoolean(getString(R.string.WIFI_CLIENT_MESSAGE_WAS_SHOWN_PREF), false);
		if(infoWasShown) return false;
		
		MessageDlg infoDlg = MessageDlg.createInstance(this);
		infoDlg.setTitle(getString(R.string.information));
		infoDlg.setMessage(getString(R.string.wifi_client_message));
		infoDlg.setButtonMessage(getString(R.string.ok));
		infoDlg.setEventReceiver(new MessageDlg.IMessageDialogEventReceiver() {
			@Override
			public void onOkButtonClick(MessageDlg dialog) {
				dialog.dismiss();
			}
		});
		// The flag is stored before the dialog appears, so the message is shown once even if it is
		// dismissed another way.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.WIFI_CLIENT_MESSAGE_WAS_SHOWN_PREF), true);
		editor.commit();
		infoDlg.show(getSupportFragmentManager(), "msgDlg");
		return true;
	}
	
	/**
	 * Shows each player's name at the screen side where that player's bat appears from the local
	 * camera. All labels share one fade sequence and are removed by _labelAnimEventReceiver when
	 * it ends.
	 */
	private void createPlayersNamesLabels(NewGameConfig gameConfig) 
	{
		float scale = _height / 480.0f;
		int lableShift = (int)(20 * scale); // position of labels on display
		
		// Sides with no player get null names and no label. For a local player at the bottom, the
		// player at the right position is labelled on the left and the one at the left on the
		// right.
		String topName=null, bottomName=null, leftName=null, rightName=null;
		
		// map player positions to screen sides as seen from the local player's bat
		switch(_myPlayerInfo.playerPosition) 
		{
		case ClientPlayer.POSITION_BOTTOM:
			rightName = getPlayerNameByOrientation(ClientPlayer.POSITION_LEFT, gameConfig.players);
			leftName = getPlayerNameByOrientation(ClientPlayer.POSITION_RIGHT, gameConfig.players);
			topName = getPlayerNameByOrientation(ClientPlayer.POSITION_TOP, gameConfig.players);
			bottomName = getPlayerNameByOrientation(ClientPlayer.POSITION_BOTTOM, gameConfig.players);
			break;
		case ClientPlayer.POSITION_LEFT:
			leftName = getPlayerNameByOrientation(ClientPlayer.POSITION_BOTTOM, gameConfig.players);
			rightName = getPlayerNameByOrientation(ClientPlayer.POSITION_TOP, gameConfig.players);
			bottomName = getPlayerNameByOrientation(ClientPlayer.POSITION_LEFT, gameConfig.players);
			topName = getPlayerNameByOrientation(ClientPlayer.POSITION_RIGHT, gameConfig.players);
			break;
		case ClientPlayer.POSITION_TOP:
			leftName = getPlayerNameByOrientation(ClientPlayer.POSITION_LEFT, gameConfig.players);
			rightName = getPlayerNameByOrientation(ClientPlayer.POSITION_RIGHT, gameConfig.players);
			bottomName = getPlayerNameByOrientation(ClientPlayer.POSITION_TOP, gameConfig.players);
			topName = getPlayerNameByOrientation(ClientPlayer.POSITION_BOTTOM, gameConfig.players);
			break;
		case ClientPlayer.POSITION_RIGHT:
			leftName = getPlayerNameByOrientation(ClientPlayer.POSITION_TOP, gameConfig.players);
			rightName = getPlayerNameByOrientation(ClientPlayer.POSITION_BOTTOM, gameConfig.players);
			bottomName = getPlayerNameByOrientation(ClientPlayer.POSITION_RIGHT, gameConfig.players);
			topName = getPlayerNameByOrientation(ClientPlayer.POSITION_LEFT, gameConfig.players);
			break;
		}
		
		// The fourth colour value is held at 16 for 5 seconds, then falls linearly to 0 by 6
		// seconds, when the labels are removed.
		AnimationSequence animSequence = new AnimationSequence();
		KeyFrame frame = new KeyFrame();
		frame.values = new float[]{0.0f, 0.0f, 0.0f, 16.0f};
		frame.timestamp = 0;
		frame.interpolationType = KeyFrame.INTERPOLATION_NONE;
		animSequence.addColorKeyFrame(frame);

		frame = new KeyFrame();
		frame.values = new float[]{0.0f, 0.0f, 0.0f, 16.0f};
		frame.timestamp = 5000; // 5 seconds
		frame.interpolationType = KeyFrame.INTERPOLATION_NONE;
		animSequence.addColorKeyFrame(frame);

		frame = new KeyFrame();
		frame.values = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
		frame.timestamp = 6000;
		frame.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
		animSequence.addColorKeyFrame(frame);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/minecraftia.ttf");
		// Text size is 40 pixels on a 480-pixel-high screen and scales with height.
		int textSize = (int)(scale * 40);
		if(leftName != null)
		{
			BlitableSprite nameSprite = BlitableSprite.createSprite(TextHelper
					.createTextBitmap(leftName, textSize, 0xffffffff, tf, 1.0f), "playerLabelLeft");
			nameSprite.setPos(lableShift, _height / 2);
			AnimationController animController = new AnimationController();
			animController.setSequence(animSequence);
			animController.setAnimEventReceiver(_labelAnimEventReceiver);
			nameSprite.setAnimationController(animController);
			_animatedElementsContainer.addAnimatedObject(animController);
			_blitables.add(nameSprite);
		}
		
		if(topName != null)
		{
			BlitableSprite nameSprite = BlitableSprite.createSprite(TextHelper
					.createTextBitmap(topName, textSize, 0xffffffff, tf, 1.0f), "playerLabelTop");
			// The top label is centred horizontally and then shifted right by the label shift.
			nameSprite.setPos((_width - nameSprite.getWidth()) / 2 + lableShift, 0);
			AnimationController animController = new AnimationController();
			animController.setSequence(animSequence);
			animController.setAnimEventReceiver(_labelAnimEventReceiver);
			nameSprite.setAnimationController(animController);
			_animatedElementsContainer.addAnimatedObject(animController);
			_blitables.add(nameSprite);
		}

		if(bottomName != null)
		{
			BlitableSprite nameSprite = BlitableSprite.createSprite(TextHelper
					.createTextBitmap(bottomName, textSize, 0xffffffff, tf, 1.0f), "playerLabelBottom");
			nameSprite.setPos((_width - nameSprite.getWidth()) / 2, _height - nameSprite.getHeight() - lableShift);
			AnimationController animController = new AnimationController();
			animController.setSequence(animSequence);
			animController.setAnimEventReceiver(_labelAnimEventReceiver);
			nameSprite.setAnimationController(animController);
			_animatedElementsContainer.addAnimatedObject(animController);
			_blitables.add(nameSprite);
		}

		if(rightName != null)
		{
			BlitableSprite nameSprite = BlitableSprite.createSprite(TextHelper
					.createTextBitmap(rightName, textSize, 0xffffffff, tf, 1.0f), "playerLabelRight");
			nameSprite.setPos(_width - nameSprite.getWidth() - lableShift, _height / 2);
			AnimationController animController = new AnimationController();
			animController.setSequence(animSequence);
			animController.setAnimEventReceiver(_labelAnimEventReceiver);
			nameSprite.setAnimationController(animController);
			_animatedElementsContainer.addAnimatedObject(animController);
			_blitables.add(nameSprite);
		}
		_userLabelsWereShown = true;
	}

	/**
	 * Returns the name of the first player at the given position, or null when none is there.
	 */
	private String getPlayerNameByOrientation(int orientation, PlayerInfo[] players) {
		String name = null;
		for(int i = 0; i < players.length; ++i) {
			if(players[i].playerPosition == orientation) {
				name = players[i].playerName;
				break;
			}
		}
		return name;
	}

	// Sensors events listener
	private OrientationProvider.IOrientationSignalConsumer _onSensorChanged = new OrientationProvider.IOrientationSignalConsumer() {
		@Override
		public void onAngleChanged() {
			// Sends the pitch angle times the sensitivity as a PlayerInclinationChangeEvent, only
			// while a round runs. It shares the 50 ms throttle with the touch inputs, so readings
			// in between are dropped.
			if (_currentGameState == GAME_STATE_RUNNING) {
				final long sendRate = 50;
				if (SystemClock.uptimeMillis() - _lastJoystickSend < sendRate) {
					return;
				}
				_lastJoystickSend = SystemClock.uptimeMillis();

				float angles[] = _orientationProvider.getOrientation();
				PlayerInclinationChangeEvent moveEvent = new PlayerInclinationChangeEvent();
				moveEvent.inclination = angles[1] * _accelSensitivity;

				GameEventSet eventSet = new GameEventSet();
				eventSet.tick = _lastReceivedTick;
				eventSet.events = new GameEvent[1];
				eventSet.events[0] = moveEvent;
				_serverConnection.send(eventSet);
			}
		}
	};
}
