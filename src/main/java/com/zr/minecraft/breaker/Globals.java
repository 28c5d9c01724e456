/*
 * Shared constants for game modes, connection kinds, playfield geometry, timing, scoring and
 * network ports, plus one helper that registers every message class with a Kryo instance. The
 * arrays hold tunable steps chosen by index, such as six ball speeds and five accelerometer
 * sensitivities. registerTypes is the only method, and it must run on each Kryo instance that
 * sends or reads these messages.
 */
package com.zr.minecraft.breaker;

import com.esotericsoftware.kryo.Kryo;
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
import com.zr.minecraft.breaker.messages.PositionChangeEvent;
import com.zr.minecraft.breaker.messages.RemoveObjectEvent;
import com.zr.minecraft.breaker.messages.RotateYObjectEvent;
import com.zr.minecraft.breaker.messages.ScoreChangeEvent;
import com.zr.minecraft.breaker.messages.StoreOffsetEvent;

public class Globals {
	public final static boolean SLIDEME = false;
	public final static String GAME_BLUETOOTH_ID = "CraftBreaker";
	/**
	 * The three connection types are distinct codes 0 to 2, compared by value.
	 */
	public final static int CONNECTION_TYPE_BLUETOOTH = 0;
	public final static int CONNECTION_TYPE_WIFI = 1;
	public final static int CONNECTION_TYPE_LOCAL = 2;
	public final static int MAX_FRAME_TIME = 400;
	public final static int MIN_FRAME_TIME = 5;
	/**
	 * Game mode codes 0 to 3; client and server are separate values.
	 */
	public final static int GAME_MODE_SINGLEPLAYER = 0;
	public final static int GAME_MODE_MULTIPLAYER_SERVER = 1;
	public final static int GAME_MODE_MULTIPLAYER_CLIENT = 2;
	public final static int GAME_MODE_BATTLE = 3;
	public final static float BOX_SIZE = 3.f;
	/**
	 * Derived from BOX_SIZE, so 3 gives 1.5.
	 */
	public final static float HALF_BOX_SIZE = BOX_SIZE/2.f;
	/**
	 * Nine grass resources, so any index from 0 to 8 is valid.
	 */
	public final static int[] GRASS_TEXTURES = new int[]{
		R.raw.grass2, R.raw.grass3, R.raw.grass4, 
		R.raw.grass5, R.raw.grass6, R.raw.grass7, 
		R.raw.grass8, R.raw.grass9, R.raw.grass10
		};	
	public final static int CHUNK_SIZE = 2;
	/**
	 * Six speed steps, indices 0 to 5, rising from 0.028 to 0.05; an index past 5 throws.
	 */
	public final static float[] BALL_SPEED_LEVELS = new float[]{ 0.028f, 0.032f, 0.036f, 0.04f, 0.045f, 0.05f };
	public final static float PLAYFILED_SIZE = 50;
	public final static float BALL_OVERRUN_MARGIN = 6;
	public final static float BAT_WIDTH = 6f;
	public final static float BAT_POSY = -3f;
	public final static float BAT_HEIGHT = 2.f;
	public final static float BALL_RADIUS = 1;
	public final static float BALL_POSY = -2.f;
	public final static float DEFAULT_OBJECTS_POSY = -2.f;
	public final static int START_BALLS_COUNT = 5;
	/**
	 * Five steps, indices 0 to 4, from 0.05 to 0.25.
	 */
	public final static float[] ACCELEROMETER_SENSITIVITY = new float[]{ 0.05f, 0.1f, 0.15f, 0.2f, 0.25f };
	public final static String GAME_UUID = "2c8a0a66-8808-3ceb-8706-830973310744"; 
	public final static int TIME_TICK_LEN = 50;
	public final static int MONSTER_GENERATION_RANDOMIZATION = 55000;
	public final static int MIN_MONSTER_GENERATION_DELAY = 5000;
	public final static int MAX_CREEPER_COUNT = 5;
	public final static int MONSTER_SCORE_VALUE = 4;
	public final static int BRICK_SCORE_VALUE = 5;
	public final static int MAX_EXPLOSIONS_ON_SCENE = 3;
	public final static float BAT_MARGIN = 3f;
	public final static int ARROW_COUNT = 8;
	public final static int MIN_JOYSTICK_SEND_FREQUENCY = 50;
	/**
	 * TCP and UDP use separate port numbers, 43210 and 43212.
	 */
	public final static int SERVER_TCP_PORT = 43210;
	public final static int SERVER_UDP_PORT = 43212;
	public final static int DISCOVER_HOST_TIMEOUT = 1000;


	/**
	 * When no id is given, Kryo numbers classes in the order they are registered. Both ends of a
	 * connection must therefore run this same list in the same order, or messages decode as the
	 * wrong class. Array types such as GameEvent[] and PlayerInfo[] are separate classes to Kryo
	 * and need their own entries.
	 */
	public static void registerTypes(Kryo kryo) {
		kryo.register(BallBounceNoDestruct.class);
		kryo.register(BallLostEvent.class);
		kryo.register(BatBallBounce.class);
		kryo.register(BallWallBounce.class);
		kryo.register(BrickDestroyedEvent.class);
		kryo.register(ChangeBatStatusEvent.class);
		kryo.register(ChangeObjectStateEvent.class);
		kryo.register(CreateNewObjectEvent.class);
		kryo.register(EnableDisableWallsEvent.class);
		kryo.register(GameEndEvent.class);
		kryo.register(GameEvent.class);
		kryo.register(GameEvent[].class );
		kryo.register(GameEventSet.class);
		kryo.register(GameReq.class);
		kryo.register(GameReqConf.class);
		kryo.register(GameReqRejected.class);
		kryo.register(GameStart.class);
		kryo.register(IncreaseLivesEvent.class);
		kryo.register(LevelEndEvent.class);
		kryo.register(NewGameConfig.class);
		kryo.register(PlayerActionFire.class);
		kryo.register(PlayerInclinationChangeEvent.class);
		kryo.register(PlayerInfo.class);
		kryo.register(PlayerInfo[].class);
		kryo.register(PlayerMoveEvent.class);
		kryo.register(PlayerRdy.class);
		kryo.register(PositionChangeEvent.class);
		kryo.register(RemoveObjectEvent.class);
		kryo.register(RotateYObjectEvent.class);
		kryo.register(ScoreChangeEvent.class);
		kryo.register(StoreOffsetEvent.class);
	}


	
	
	
}
