/*
 * Shows the game's settings as last saved in the default shared preferences and lets the player
 * change them. On a level click or the join button it writes them back and starts
 * CraftBreakerActivity for a result, so the preferences are the only channel to the game.
 * Returning from the game shows an interstitial through a static ad adapter built once per
 * process. The name and rating dialogs report through two receiver fields, which onCreate hands
 * again to any dialog the fragment manager restored.
 */
package com.zr.minecraft.breaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zr.minecraft.breaker.server.RateMeDlg;

/**
 * Launcher: sets up each game through the preferences that CraftBreakerActivity reads, then starts it.
 */
public class MainMenuActivity extends FragmentActivity {

	/**
	 * Matched in onActivityResult, so only a return from a game started by startGame shows an
	 * interstitial.
	 */
	private static final int REQUEST_GAME = 1;
	private static final String AD_APP_ID = "ad-app-id";
	private static final String AD_INTERSTITIAL_ID = "ad-interstitial-id";

	// Built once per process, while the application is in STATE_CREATED.
	private static AdmobAdapter _admobAdapter;

	private SharedPreferences _prefs;
	private LevelAdapter _levelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		_prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CraftBreakerApplication app = (CraftBreakerApplication)getApplication();
		app._signInAccount = GoogleSignIn.getLastSignedInAccount(this);
		// Only the first onCreate in the process builds the adapter and shows the banner. Setting
		// STATE_NORMAL keeps a recreated screen, such as one after rotation, from building
		// another.
		if (app.applicationState == CraftBreakerApplication.STATE_CREATED) {
			_admobAdapter = new AdmobAdapter(this, (AdView)findViewById(R.id.adView), AD_APP_ID, AD_INTERSTITIAL_ID, app);
			_admobAdapter.ShowBaner();
			app.applicationState = CraftBreakerApplication.STATE_NORMAL;
		}

		// Client mode has no case here, so after joining a game the single player button is
		// checked, as for any unknown value.
		switch (_prefs.getInt(getString(R.string.GAME_MODE_PREF), Globals.GAME_MODE_SINGLEPLAYER)) {
		case Globals.GAME_MODE_MULTIPLAYER_SERVER:
			((RadioButton)findViewById(R.id.rbHost)).setChecked(true);
			break;
		case Globals.GAME_MODE_BATTLE:
			((RadioButton)findViewById(R.id.rbBattle)).setChecked(true);
			break;
		default:
			((RadioButton)findViewById(R.id.rbSinglePlayer)).setChecked(true);
		}
		// Any stored value other than Bluetooth, including none, checks Wi-Fi.
		boolean bluetooth = _prefs.getInt(getString(R.string.CONNECTION_TYPE_PREF), Globals.CONNECTION_TYPE_WIFI) == Globals.CONNECTION_TYPE_BLUETOOTH;
		((RadioButton)findViewById(bluetooth ? R.id.rbBluetooth : R.id.rbWifi)).setChecked(true);
		((CheckBox)findViewById(R.id.chkSound)).setChecked(_prefs.getBoolean(getString(R.string.ENABLE_SOUND_PREF), true));
		((CheckBox)findViewById(R.id.chkVibrations)).setChecked(_prefs.getBoolean(getString(R.string.ENABLE_VIBRATIONS_PREF), true));
		((SeekBar)findViewById(R.id.sbSensitivity)).setProgress(_prefs.getInt(getString(R.string.ACCELEROMETER_SENSITIVITY_PREF), 2));
		((SeekBar)findViewById(R.id.sbBalls)).setProgress(_prefs.getInt(getString(R.string.SELECTED_BALLS_COUNTER_PREF), Globals.START_BALLS_COUNT) - 1);
		// Before a name is entered the button's text is empty, since getNickname defaults to "".
		showNickname();

		_levelAdapter = new LevelAdapter(this);
		// The grid gets a cell for every level in the repository; onResume sets how many of them
		// respond to clicks.
		_levelAdapter.setMaxItems(new LevelRepository(this).getLevelsCount());
		// The view's id is the level's position; locked levels have no listener.
		_levelAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the level is saved here; startGame then saves every other setting before
				// the game starts.
				_prefs.edit().putInt(getString(R.string.START_LEVEL_PREF), v.getId()).commit();
				// With no mode button checked the id is -1, and the level starts single player.
				int checkedMode = ((RadioGroup)findViewById(R.id.rgMode)).getCheckedRadioButtonId();
				if (checkedMode == R.id.rbHost)
					startGame(Globals.GAME_MODE_MULTIPLAYER_SERVER);
				else if (checkedMode == R.id.rbBattle)
					startGame(Globals.GAME_MODE_BATTLE);
				else
					startGame(Globals.GAME_MODE_SINGLEPLAYER);
			}
		});
		((GridView)findViewById(R.id.gvLevels)).setAdapter(_levelAdapter);

		// Joining writes no start level, so whatever START_LEVEL_PREF held before stays.
		findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame(Globals.GAME_MODE_MULTIPLAYER_CLIENT);
			}
		});
		findViewById(R.id.btnNickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEnterNameDialog();
			}
		});
		findViewById(R.id.btnPolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this, PolicyViewActivity.class));
			}
		});
		findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRateMeDialog();
			}
		});
		// A dialog the system restored with this screen has lost its receiver; it gets this screen's.
		EnterNameDlg enterNameDlg = (EnterNameDlg)getSupportFragmentManager().findFragmentByTag("enterNameDlg");
		if (enterNameDlg != null)
			enterNameDlg.setEventReceiver(_enterNameReceiver);
		RateMeDlg rateMeDlg = (RateMeDlg)getSupportFragmentManager().findFragmentByTag("rateMeDlg");
		if (rateMeDlg != null)
			rateMeDlg.setEventReceiver(_rateMeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A completed level may have unlocked the next one while the game was running.
		_levelAdapter.setMaxEnabledItems(_prefs.getInt(getString(R.string.ENABLED_LEVELS_PREF), 1));
		_levelAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode and data are ignored, so any return from the game counts. Nothing is shown
		// when this process never built the adapter.
		if (requestCode == REQUEST_GAME && _admobAdapter != null) {
			((CraftBreakerApplication)getApplication()).setCanShowAd(true);
			_admobAdapter.ShowInterstitial();
		}
	}

	private void startGame(int gameMode) {
		// The balls seek bar holds the count minus one, matching onCreate: progress 2 saves 3
		// balls, and a stored 3 shows as progress 2. commit() writes synchronously, so every value
		// is saved before the game activity starts.
		_prefs.edit()
			.putInt(getString(R.string.GAME_MODE_PREF), gameMode)
			.putInt(getString(R.string.CONNECTION_TYPE_PREF), ((RadioButton)findViewById(R.id.rbBluetooth)).isChecked()
					? Globals.CONNECTION_TYPE_BLUETOOTH : Globals.CONNECTION_TYPE_WIFI)
			.putBoolean(getString(R.string.ENABLE_SOUND_PREF), ((CheckBox)findViewById(R.id.chkSound)).isChecked())
			.putBoolean(getString(R.string.ENABLE_VIBRATIONS_PREF), ((CheckBox)findViewById(R.id.chkVibrations)).isChecked())
			.putInt(getString(R.string.ACCELEROMETER_SENSITIVITY_PREF), ((SeekBar)findViewById(R.id.sbSensitivity)).getProgress())
			.putInt(getString(R.string.SELECTED_BALLS_COUNTER_PREF), ((SeekBar)findViewById(R.id.sbBalls)).getProgress() + 1)
			.commit();
		startActivityForResult(new Intent(this, CraftBreakerActivity.class), REQUEST_GAME);
	}

	private String getNickname() {
		// Empty when the player has never entered a name.
		return _prefs.getString(getString(R.string.PLAYER_NAME_PREF), "");
	}

	private void showNickname() {
		((Button)findViewById(R.id.btnNickname)).setText(getNickname());
	}

	private void showEnterNameDialog() {
		EnterNameDlg dlg = EnterNameDlg.createInstance(this);
		// The dialog opens with the current name filled in.
		dlg.setNick(getNickname());
		dlg.setEventReceiver(_enterNameReceiver);
		dlg.show(getSupportFragmentManager(), "enterNameDlg");
	}

	/**
	 * Kept in a field so that onCreate can give this same receiver to a dialog restored with the
	 * screen.
	 */
	private final EnterNameDlg.IEnterNameDlgEventReceiver _enterNameReceiver = new EnterNameDlg.IEnterNameDlgEventReceiver() {
		@Override
		public void onOkButtonClick(EnterNameDlg dlg) {
			// Saves the name as entered, then refreshes the button; cancel leaves both unchanged.
			_prefs.edit().putString(getString(R.string.PLAYER_NAME_PREF), dlg.getNick()).commit();
			showNickname();
			dlg.dismiss();
		}

		@Override
		public void onCancelClick(EnterNameDlg dlg) {
			dlg.dismiss();
		}
	};

	private void showRateMeDialog() {
		RateMeDlg dlg = RateMeDlg.createInstance(this);
		dlg.setEventReceiver(_rateMeReceiver);
		dlg.show(getSupportFragmentManager(), "rateMeDlg");
	}

	private final RateMeDlg.IRatemeEventReceiver _rateMeReceiver = new RateMeDlg.IRatemeEventReceiver() {
		@Override
		public void onYesClick(RateMeDlg dlg) {
			dlg.dismiss();
			// Opens the store's page for this app's own package id.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}

		// No and Later both only dismiss the dialog and store nothing, so here they behave alike.
		@Override
		public void onNoClick(RateMeDlg dlg) {
			dlg.dismiss();
		}

		@Override
		public void onLaterClick(RateMeDlg dlg) {
			dlg.dismiss();
		}
	};
}
