/*
 * Drives MainMenuActivity under Robolectric with three levels unlocked in the default shared
 * preferences. Each test checks what a control writes to the preferences and which activity it
 * starts: the level grid, the join button, the nickname and rate dialogs, the policy link, and the
 * settings that CraftBreakerActivity reads later. recreate() rebuilds the menu through the same
 * controller, as the system does after a rotation, to check that an open dialog survives it.
 */
package com.zr.minecraft.breaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest
{
	/**
	 * Kept so recreate() can rebuild the same activity, after which _menu must be refreshed from
	 * it.
	 */
	private ActivityController<MainMenuActivity> _controller;
	private MainMenuActivity _menu;
	private SharedPreferences _prefs;

	@Before
	public void startMenu()
	{
		_prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Written before the menu is built so it reads the value on creation: levels 0 to 2 are
		// open and 3 is the first locked one.
		_prefs.edit().putInt("ENABLED_LEVELS_PREF", 3).commit();
		_controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		_menu = _controller.get();
	}

	/** The system recreates the menu with the dialog that is open, as after a rotation. */
	private void recreate()
	{
		// Runs posted work first so a dialog just opened is attached before the recreate, and runs
		// it again afterwards so the restored dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		_menu = _controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View level(int position)
	{
		GridView grid = (GridView)_menu.findViewById(R.id.gvLevels);
		// Builds a fresh cell view from the adapter, not one on screen. performClick on it returns
		// true only when the cell has a click listener, which the locked-level test relies on.
		return grid.getAdapter().getView(position, null, grid);
	}

	private Intent startedGame()
	{
		// Each call takes the next recorded start, so a later call sees only later starts. It
		// returns null when the menu started nothing for a result.
		ShadowActivity.IntentForResult started = shadowOf(_menu).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	@Test
	public void anOpenLevelStartsThatLevelInTheChosenModeAndJoinStartsWithoutOne()
	{
		// The grid has 26 cells, however many of them are unlocked.
		assertEquals(26, ((GridView)_menu.findViewById(R.id.gvLevels)).getAdapter().getCount());
		_menu.findViewById(R.id.rbBattle).performClick();
		_menu.findViewById(R.id.rbBluetooth).performClick();
		// Mode and connection are chosen before the click, and all three settings are in the
		// preferences once the game has started.
		assertTrue(level(2).performClick());

		assertEquals(CraftBreakerActivity.class.getName(), startedGame().getComponent().getClassName());
		assertEquals(2, _prefs.getInt("START_LEVEL_PREF", -1));
		assertEquals(Globals.GAME_MODE_BATTLE, _prefs.getInt("GAME_MODE_PREF", -1));
		assertEquals(Globals.CONNECTION_TYPE_BLUETOOTH, _prefs.getInt("CONNECTION_TYPE_PREF", -1));

		// Join starts the same game activity, in client mode.
		_menu.findViewById(R.id.btnJoin).performClick();
		assertEquals(CraftBreakerActivity.class.getName(), startedGame().getComponent().getClassName());
		assertEquals(Globals.GAME_MODE_MULTIPLAYER_CLIENT, _prefs.getInt("GAME_MODE_PREF", -1));
	}

	@Test
	public void aLockedLevelStartsNothing()
	{
		View locked = level(3);
		// A locked cell has no click listener, so nothing starts and START_LEVEL_PREF stays unset.
		assertFalse(locked.performClick());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.ivLocker).getVisibility());
		assertNull(startedGame());
		assertEquals(-1, _prefs.getInt("START_LEVEL_PREF", -1));
	}

	@Test
	public void theNicknameIsStoredOnOkAndKeptOnCancel()
	{
		_prefs.edit().putString("PLAYER_NAME_PREF", "Steve").commit();
		_menu.findViewById(R.id.btnNickname).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EnterNameDlg dlg = (EnterNameDlg)_menu.getSupportFragmentManager().findFragmentByTag("enterNameDlg");
		EditText nick = (EditText)dlg.getView().findViewById(R.id.edNick);
		// The dialog opens showing the stored name.
		assertEquals("Steve", nick.getText().toString());
		nick.setText("Alex");
		dlg.getView().findViewById(R.id.btnOk).performClick();
		assertEquals("Alex", _prefs.getString("PLAYER_NAME_PREF", null));
		assertEquals("Alex", ((TextView)_menu.findViewById(R.id.btnNickname)).getText().toString());

		_menu.findViewById(R.id.btnNickname).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dlg = (EnterNameDlg)_menu.getSupportFragmentManager().findFragmentByTag("enterNameDlg");
		((EditText)dlg.getView().findViewById(R.id.edNick)).setText("Herobrine");
		// Cancel leaves the stored name as it was.
		dlg.getView().findViewById(R.id.btnCancel).performClick();
		assertEquals("Alex", _prefs.getString("PLAYER_NAME_PREF", null));

		_menu.findViewById(R.id.btnNickname).performClick();
		// The dialog stays open across the recreate, and its title and OK button still work,
		// updating both the preference and the button label.
		recreate();
		dlg = (EnterNameDlg)_menu.getSupportFragmentManager().findFragmentByTag("enterNameDlg");
		assertEquals(_menu.getString(R.string.enter_nickname), ((TextView)dlg.getView().findViewById(R.id.tvTitle)).getText().toString());
		((EditText)dlg.getView().findViewById(R.id.edNick)).setText("Zoe");
		dlg.getView().findViewById(R.id.btnOk).performClick();
		assertEquals("Zoe", _prefs.getString("PLAYER_NAME_PREF", null));
		assertEquals("Zoe", ((TextView)_menu.findViewById(R.id.btnNickname)).getText().toString());
	}

	@Test
	public void thePolicyOpens()
	{
		_menu.findViewById(R.id.btnPolicy).performClick();
		assertEquals(PolicyViewActivity.class.getName(), shadowOf(_menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateYesAsksForTheStorePage()
	{
		_menu.findViewById(R.id.btnRate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dlg = _menu.getSupportFragmentManager().findFragmentByTag("rateMeDlg").getView();
		dlg.findViewById(R.id.btnYes).performClick();
		Intent store = shadowOf(_menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zr.minecraft.breaker", store.getDataString());

		_menu.findViewById(R.id.btnRate).performClick();
		// The rate dialog also survives the recreate and still opens the same store page.
		recreate();
		_menu.getSupportFragmentManager().findFragmentByTag("rateMeDlg").getView().findViewById(R.id.btnYes).performClick();
		assertEquals(store.getDataString(), shadowOf(_menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSettingsReachTheGame()
	{
		((CheckBox)_menu.findViewById(R.id.chkSound)).setChecked(false);
		((CheckBox)_menu.findViewById(R.id.chkVibrations)).setChecked(false);
		((SeekBar)_menu.findViewById(R.id.sbSensitivity)).setProgress(4);
		((SeekBar)_menu.findViewById(R.id.sbBalls)).setProgress(2);
		// The settings are changed just before a level click starts the game.
		level(0).performClick();

		// The game is built from the intent the menu started, so it reads the settings the menu
		// wrote.
		CraftBreakerActivity game = Robolectric.buildActivity(CraftBreakerActivity.class, startedGame()).setup().get();
		assertEquals(false, GameHost.field(game, "_enableVibrations"));
		// Sensitivity progress 4 selects entry 4 of ACCELEROMETER_SENSITIVITY.
		assertEquals(Globals.ACCELEROMETER_SENSITIVITY[4], (Float)GameHost.field(game, "_accelSensitivity"), 0);
		assertEquals(false, GameHost.field(GameHost.field(game, "_soundManager"), "_isEnabled"));
		// Ball progress 2 is stored as a count of 3.
		assertEquals(3, _prefs.getInt("SELECTED_BALLS_COUNTER_PREF", -1));
	}
}
