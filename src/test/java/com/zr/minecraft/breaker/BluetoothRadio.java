package com.zr.minecraft.breaker;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The radio between two Bluetooth games in one Robolectric run. Robolectric's shadows stand in for
 * each side's adapter and sockets; this only puts a joining socket through to the listening host
 * when their service UUIDs match, carries the bytes each side writes to the other side's input, and
 * ends the link on both sides when either closes its socket.
 */
public class BluetoothRadio
{
	public static BluetoothDevice device(String address, String name)
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Waits for the joining player's socket to connect and puts it through to the host's listening socket. */
	public static void link(TwoPlayers players, BluetoothDevice joiningDevice)
	{
		players.until(() -> socket(players.client) != null && socket(players.client).isConnected(), 500);
		Object server = GameHost.field(players.server(), "_netServer");
		Object connection = GameHost.field(players.client.activity, "_serverConnection");
		if (!GameHost.field(server, "_serviceUuid").equals(GameHost.field(connection, "_serviceUuid")))
			throw new AssertionError("no such service on the host");
		BluetoothServerSocket listening = (BluetoothServerSocket)GameHost.field(server, "_btServerSocket");
		// deviceConnected returns the host's end of the link, which is joined to the client's
		// socket.
		link(socket(players.client), ((ShadowBluetoothServerSocket)Shadow.extract(listening)).deviceConnected(joiningDevice));
	}

	/** Carries the bytes both ways between two sockets. */
	public static void link(BluetoothSocket a, BluetoothSocket b)
	{
		carry(a, b);
		carry(b, a);
	}

	private static BluetoothSocket socket(GameHost game)
	{
		Object connection = GameHost.field(game.activity, "_serverConnection");
		return connection == null ? null : (BluetoothSocket)GameHost.field(connection, "_socket");
	}

	private static boolean closed(BluetoothSocket socket)
	{
		// Reads the shadow's private state field by name and compares its text.
		return "CLOSED".equals(String.valueOf(GameHost.field(Shadow.extract(socket), "state")));
	}

	/** Reads only what is there, so the writers' own threads may come and go as on a device. */
	private static void carry(BluetoothSocket from, BluetoothSocket to)
	{
		ShadowBluetoothSocket source = Shadow.extract(from), target = Shadow.extract(to);
		Thread radio = new Thread(() -> {
			byte[] buf = new byte[1024];
			try (InputStream in = source.getOutputStreamSink(); OutputStream out = target.getInputStreamFeeder()) {
				// Runs until either side closes; then the link is down both ways.
				while (!closed(from) && !closed(to)) {
					// Reads no more than is available, so read never blocks on a writer that has
					// gone.
					int count = Math.min(in.available(), buf.length);
					if (count > 0) {
						count = in.read(buf, 0, count);
						out.write(buf, 0, count);
						out.flush();
					} else {
						// Sleeps a millisecond instead of spinning while nothing is waiting.
						Thread.sleep(1);
					}
				}
				// Ends the source side's input stream, so its reader sees the link close.
				source.getInputStreamFeeder().close();
			} catch (Exception e) {
				// the link is down
			}
		});
		// A daemon thread, so an unclosed link does not keep the test JVM alive.
		radio.setDaemon(true);
		radio.start();
	}
}
