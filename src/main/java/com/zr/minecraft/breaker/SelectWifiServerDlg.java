/*
 * Searches the network for game servers through KryoClientConnection.findServers and lists their
 * host addresses. It reports the chosen address string, a cancel, or a request for manual
 * connection to an IServerListReceiver. refreshList disables refresh, shows the progress bar and
 * runs the search on a new thread. It posts the results to the UI handler, which fills
 * _foundServers and runs _refreshListView to rebuild the adapter and restore the controls.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zr.minecraft.breaker.server.KryoClientConnection;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class SelectWifiServerDlg extends DialogFragment implements
		ServerListAdapter.IServerListItemReceiver {

	public interface IServerListReceiver {
		public void onItemSelect(SelectWifiServerDlg caller, String server);

		public void onCancel(SelectWifiServerDlg caller);

		public void onManualConnection(SelectWifiServerDlg caller);
	}

	/**
	 * Host address strings from the last search; changed only on the UI thread.
	 */
	private List<String> _foundServers;
	/**
	 * Set by createInstance and used for every search.
	 */
	private KryoClientConnection _clientConnection;
	private Context _context;
	private IServerListReceiver _eventReceiver;
	private ListView _serverListView;
	private Handler _uiHandler;
	private Button _refreshBtn;
	private ProgressBar _progressBar;

	public static SelectWifiServerDlg createInstance(Context context,
			KryoClientConnection clientConnection) {
		SelectWifiServerDlg instance = new SelectWifiServerDlg();
		instance._clientConnection = clientConnection;
		instance._context = context;

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bound to the thread that runs onCreate, so results from the search thread can be posted
		// back to it.
		_uiHandler = new Handler();

		_foundServers = new ArrayList<String>();

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);

		setCancelable(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dlgview = inflater.inflate(R.layout.server_list_dlg, container,
				false);

		_progressBar = (ProgressBar) dlgview.findViewById(R.id.progressBar);
		_serverListView = (ListView) dlgview.findViewById(R.id.lvServers);
		_refreshBtn = (Button) dlgview.findViewById(R.id.btnRefresh);
		_refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshList();
			}
		});

		Button cancelBtn = (Button) dlgview.findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_eventReceiver != null)
					_eventReceiver.onCancel(SelectWifiServerDlg.this);

			}
		});

		Button btnManual = (Button) dlgview.findViewById(R.id.btnManual);
		btnManual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_eventReceiver != null)
					_eventReceiver.onManualConnection(SelectWifiServerDlg.this);
			}
		});

		// A search starts as soon as the view exists.
		refreshList();

		return dlgview;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (_eventReceiver != null)
			_eventReceiver.onCancel(SelectWifiServerDlg.this);
		super.onCancel(dialog);
	}

	private void refreshList() {
		// Disabling refresh blocks overlapping searches from the button until _refreshListView
		// re-enables it.
		_refreshBtn.setEnabled(false);
		_progressBar.setVisibility(View.VISIBLE);

		// The search runs on its own thread so the UI thread is not held while findServers runs.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final List<InetAddress> servers = _clientConnection.findServers();
				// The shown adapter reads _foundServers, so it is filled on the UI thread, just
				// before the new adapter is built.
				_uiHandler.post(new Runnable() {
					@Override
					public void run() {
						_foundServers.clear();
						for (InetAddress addr : servers)
							_foundServers.add(addr.getHostAddress());

						_refreshListView.run();
					}
				});
			}
		});
		t.start();

	}

	@Override
	public void onItemClicked(String selectedItem) {
		// The tapped item is the address string itself, passed on unchanged.
		if (_eventReceiver != null)
			_eventReceiver.onItemSelect(SelectWifiServerDlg.this, selectedItem);
	}

	/**
	 * Note the lowercase r, unlike the Bluetooth dialog's setEventReceiver.
	 */
	public void setEventreceiver(IServerListReceiver eventreceiver) {
		this._eventReceiver = eventreceiver;
	}

	/**
	 * Always run on the UI thread, after _foundServers is filled. It builds a new adapter over
	 * that list, hides the progress bar and re-enables refresh.
	 */
	private Runnable _refreshListView = new Runnable() {
		@Override
		public void run() {

			ServerListAdapter adapter = new ServerListAdapter(_context,
					_foundServers);
			adapter.setEventreceiver(SelectWifiServerDlg.this);
			_serverListView.setAdapter(adapter);
			_progressBar.setVisibility(View.INVISIBLE);
			_refreshBtn.setEnabled(true);
			_serverListView.invalidate();
		}

	};

}
