/*
 * Lets the host watch players join a BreakerGameServer and start once at least one is selected.
 * onCreateView registers this dialog as the server's event receiver. Connect and disconnect
 * callbacks are posted to the UI handler, which updates the ClientListAdapter and redraws the
 * list. Start and cancel are forwarded to an ISelectClientEventReceiver. onDismiss unregisters the
 * dialog from the server.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zr.minecraft.breaker.server.BreakerGameServer;
import com.zr.minecraft.breaker.server.ClientPlayer;

public class SelectClientsDlg extends DialogFragment implements
		BreakerGameServer.IGameServerEventReceiver {

	/**
	 * onStart fires only when at least one player is selected; onCancel covers both the button and
	 * a dialog cancel.
	 */
	public interface ISelectClientEventReceiver {
		public void onStart(SelectClientsDlg caller);

		public void onCancel(SelectClientsDlg caller);
	}

	private ListView _clientListView;
	private BreakerGameServer _gameServer;
	private ClientListAdapter _clientAdapter;
	private Context _context;
	private Handler _uiHandler;
	private ISelectClientEventReceiver _eventReceiver;
	private TextView _tvTitle;
	/**
	 * Defaults to the select_players string in createInstance. It is applied only in onCreateView,
	 * so setTitle must come before the view is built.
	 */
	private String _customTitle;

	/**
	 * Use this factory, since the server, context and default title are set nowhere else.
	 */
	public static SelectClientsDlg createInstance(Context context,
			BreakerGameServer server) {
		SelectClientsDlg instance = new SelectClientsDlg();
		instance._gameServer = server;
		instance._context = context;
		instance._customTitle = context.getString(R.string.select_players);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
		setCancelable(true);

		_uiHandler = new Handler();

		// The adapter belongs to the fragment, not the view, so players already listed survive a
		// rebuilt view.
		_clientAdapter = new ClientListAdapter(_context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.client_list_dlg, container, false);
		_clientListView = (ListView) v.findViewById(R.id.lvClients);
		_clientListView.setAdapter(_clientAdapter);

		// Connections made before this point are not delivered to this dialog.
		_gameServer.setServerEventReceiver(this);

		Button cancelBtn = (Button) v.findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getEventReceiver() != null)
					getEventReceiver().onCancel(SelectClientsDlg.this);
			}
		});

		Button startBtn = (Button) v.findViewById(R.id.btnStart);
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClientListAdapter adapter = (ClientListAdapter) _clientListView
						.getAdapter();
				// With nothing selected, the start press only shows a warning toast, and onStart
				// is not called.
				if (adapter.getSelectedPlayerscount() <= 0)
					Toast.makeText(_context,
							_context.getString(R.string.select_player_warning),
							Toast.LENGTH_LONG).show();
				else {
					if (getEventReceiver() != null)
						getEventReceiver().onStart(SelectClientsDlg.this);
				}

			}
		});

		_tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		_tvTitle.setText(_customTitle);

		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (getEventReceiver() != null)
			getEventReceiver().onCancel(SelectClientsDlg.this);
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Clears the server's receiver only if it is still this dialog, so a receiver set later
		// elsewhere is kept.
		if (_gameServer != null && _gameServer.getServerEventReceiver() == this)
			_gameServer.setServerEventReceiver(null);

	}

	@Override
	public void onClientConnected(final ClientPlayer client) {
		// The server calls this on its network thread, so the adapter is changed together with the
		// view refresh on the UI thread.
		_uiHandler.post(new Runnable() {

			@Override
			public void run() {
				_clientAdapter.addNewPlayer(client);

				// Setting the adapter again makes the list pick up the changed player set.
				_clientListView.setAdapter(_clientAdapter);
				_clientListView.invalidate();
			}
		});

	}

	@Override
	public void onClientDisconnected(final ClientPlayer client) {
		// Same hand-off to the UI thread as onClientConnected, so removal and redraw happen
		// together.
		_uiHandler.post(new Runnable() {

			@Override
			public void run() {
				_clientAdapter.removePlayer(client);
				_clientListView.setAdapter(_clientAdapter);
				_clientListView.invalidate();
			}
		});

	}

	public ISelectClientEventReceiver getEventReceiver() {
		return _eventReceiver;
	}

	public void setEventReceiver(ISelectClientEventReceiver _eventReceiver) {
		this._eventReceiver = _eventReceiver;
	}

	/**
	 * Only takes effect if called before onCreateView.
	 */
	public void setTitle(String title) {
		_customTitle = title;
	}
}
