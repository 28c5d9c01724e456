/*
 * Drives the launcher under Robolectric as a player would, then steps the started game and prints
 * what it shows. play reads the system properties, clicks the connection, mode and level views of
 * MainMenuActivity, and builds CraftBreakerActivity from the intent the menu started for result.
 * It wraps that activity in a GameHost, runs frames and taps whenever the game waits for a start
 * click. screen formats one line from the state, score, balls and any shown dialog's title and
 * message.
 */
package com.zr.minecraft.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: the launcher under Robolectric, pressed as a player would for the mode and
 * level given as -Dmode=single|host|join|battle -Dconnection=wifi|bluetooth -Dlevel=1..26, then
 * -Dframes frames of the game with a tap whenever it waits for one, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	/**
	 * Tags looked up in the support fragment manager; a tag with no fragment or no view adds
	 * nothing.
	 */
	private static final String[] DIALOG_TAGS = { "dlg", "enterIpDlg", "messageDlg", "messageDlgDisconnect", "msgDlg",
			"sendScoreDlg", "serverList" };

	@Test
	public void play()
	{
		// Defaults give single player, level 1, 600 frames; a non-numeric level or frames value
		// throws NumberFormatException.
		String mode = System.getProperty("mode", "single");
		int level = Integer.parseInt(System.getProperty("level", "1"));
		int frames = Integer.parseInt(System.getProperty("frames", "600"));

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Any connection value other than "bluetooth", including none, selects Wi-Fi.
		menu.findViewById("bluetooth".equals(System.getProperty("connection")) ? R.id.rbBluetooth : R.id.rbWifi).performClick();
		if (mode.equals("join")) {
			menu.findViewById(R.id.btnJoin).performClick();
		} else {
			// Any mode other than host or battle, such as a typo, selects single player.
			menu.findViewById(mode.equals("host") ? R.id.rbHost : mode.equals("battle") ? R.id.rbBattle : R.id.rbSinglePlayer).performClick();
			GridView levels = (GridView)menu.findViewById(R.id.gvLevels);
			// Levels are 1-based: level 1 clicks the cell at position 0.
			levels.getAdapter().getView(level - 1, null, levels).performClick();
		}
		GameHost host = new GameHost(Robolectric.buildActivity(CraftBreakerActivity.class,
				shadowOf(menu).getNextStartedActivityForResult().intent).setup().get());

		for (int i = 1; i <= frames; i++) {
			host.frame();
			if (host.state() == GameHost.STATE_WAIT_FOR_START_CLICK)
				host.tap(400, 240);
			// Prints every 60th frame and the last: 600 frames print 10 lines, 0 frames print
			// none.
			if (i % 60 == 0 || i == frames)
				System.out.println(screen(host, i));
		}
	}

	private static String screen(GameHost host, int frame)
	{
		StringBuilder text = new StringBuilder("frame " + frame + ": state " + host.state()
				+ ", score " + GameHost.field(host.activity, "_currentScore")
				+ ", balls " + GameHost.field(host.activity, "_ballsCounter"));
		for (String tag : DIALOG_TAGS) {
			Fragment dialog = host.activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (dialog == null || dialog.getView() == null)
				continue;
			text.append(", dialog ").append(dialog.getTag()).append(':');
			for (int id : new int[] { R.id.tvTitle, R.id.tvMessage }) {
				View view = dialog.getView().findViewById(id);
				if (view instanceof TextView)
					text.append(" \"").append(((TextView)view).getText()).append('"');
			}
		}
		return text.toString();
	}
}
