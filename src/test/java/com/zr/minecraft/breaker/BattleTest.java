/*
 * Hosts and joins a battle through TwoPlayers with two balls saved in the preferences, then loses
 * one ball on each side and checks the points. Each game's HUD shows its own points, while the
 * score tables of both games agree. After the second loss both games end, and each screen finishes
 * once its OK sprite is tapped. The game screens' private fields are read through GameHost.field.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.zr.graphics.BlitableSprite;
import com.zr.graphics.animation.ColumnTextDisplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A battle over Wi-Fi: the host chooses the balls, the joined player switches to battle with the host's config. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest
{
	private final TwoPlayers _players = new TwoPlayers();

	@After
	public void close()
	{
		_players.close();
	}

	private static List<?> blitables(GameHost game)
	{
		return (List<?>)GameHost.field(game.activity, "_blitables");
	}

	/** The points on the game's HUD, then each player's points on its table in the config's order. */
	private static String points(GameHost game)
	{
		// _battlePoints is read through its toString, so the first number is this game's own
		// points.
		StringBuilder text = new StringBuilder(GameHost.field(game.activity, "_battlePoints").toString());
		for (PlayerBattleScoreInfo info : (PlayerBattleScoreInfo[])GameHost.field(game.activity, "_battleScoreInfo"))
			text.append(' ').append(info.playerInfo.playerName).append(' ').append(info.score);
		return text.toString();
	}

	@Test
	public void eachLostBallScoresForTheOthersOnEverySideAndAfterTheLastOkCloses()
	{
		// Saved before hosting, so the server checked below starts with 2 balls.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("SELECTED_BALLS_COUNTER_PREF", 2).commit();
		_players.hostAndJoin(3);
		_players.play();
		GameHost host = _players.host, client = _players.client;
		PlayfieldSimulator server = (PlayfieldSimulator)GameHost.field(_players.server(), "_playfieldSim");
		assertEquals(PlayfieldSimulator.PLAYFIELD_GAMEMODE_BATTLE, GameHost.field(server, "_gameMode"));
		assertEquals(2, server.getBallCounter());
		for (GameHost game : new GameHost[] { host, client }) {
			assertEquals(3, GameHost.field(game.activity, "_gameMode"));
			assertTrue(blitables(game).contains(GameHost.field(game.activity, "_battleScoreBgSpr")));
			assertFalse(blitables(game).contains(GameHost.field(game.activity, "_scoreBgSpr")));
		}

		_players.loseBall(0);
		_players.until(() -> host.state() == GameHost.STATE_WAIT_FOR_START_CLICK && client.state() == TwoPlayers.STATE_WAITING_FOR_START, 300);
		// After ball 0 is lost only Alex scores, so the host's HUD reads 0 and the client's reads
		// 1.
		assertEquals("0 Steve 0 Alex 1", points(host));
		assertEquals("1 Steve 0 Alex 1", points(client));
		// The host's tap starts the next ball only once the joined player is ready.
		_players.until(_players::clientReady, 400);
		host.tap(400, 240);
		_players.until(() -> host.state() == GameHost.STATE_RUNNING && client.state() == GameHost.STATE_RUNNING, 300);

		_players.loseBall(2);
		_players.until(() -> host.state() == GameHost.STATE_GAME_OVER && client.state() == GameHost.STATE_GAME_OVER, 300);
		// Losing ball 2 gives Steve a point, and at 1 each both games reach game over.
		assertEquals("1 Steve 1 Alex 1", points(host));
		assertEquals("1 Steve 1 Alex 1", points(client));
		for (GameHost game : new GameHost[] { host, client }) {
			assertTrue(blitables(game).stream().anyMatch(b -> b instanceof ColumnTextDisplay));
			BlitableSprite ok = (BlitableSprite)GameHost.field(game.activity, "_okButtonSprite");
			// Taps the middle of the OK sprite on every poll until the screen is finishing.
			_players.until(() -> {
				game.tap((ok.getLeft() + ok.getRight()) / 2, (ok.getTop() + ok.getBottom()) / 2);
				return game.activity.isFinishing();
			}, 300);
		}
	}
}
