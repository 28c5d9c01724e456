/*
 * Shows a dialog listing Bluetooth devices, bonded ones first and then any found by discovery, and
 * hands the device the user taps to an IServerListReceiver. onCreateView fills _foundDevices with
 * the bonded set, registers _bcastReceiver for ACTION_FOUND, starts discovery and draws the list.
 * Each discovery broadcast adds its device and posts refreshList to the UI handler. refreshList
 * turns the devices into numbered labels, and onItemClicked parses that number back into an index,
 * so labels and devices must stay in the same order. The receiver is unregistered in onDismiss.
 */
package com.zr.minecraft.breaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

public class SelectBTserverDlg extends DialogFragment implements ServerListAdapter.IServerListItemReceiver{
	
	/**
	 * Callbacks for the dialog's outcome: onItemSelect receives the tapped device, and onCancel
	 * fires for the cancel button or a dialog cancel.
	 */
	public interface IServerListReceiver {
		public void onItemSelect(SelectBTserverDlg caller,BluetoothDevice device);
		public void onCancel(SelectBTserverDlg caller);
	}
	
	/**
	 * Rebuilt by refreshList so that entry i reads "(i+1). name" for _foundDevices entry i.
	 */
	private ArrayList<String> _foundDevicesNames;
	/**
	 * Set only by createInstance; it registers the broadcast receiver and builds the list adapter.
	 */
	private Context _context;
	private IServerListReceiver _eventReceiver;
	private ListView _serverListView;
	private Handler _uiHandler;
	private Button _refreshBtn;
	
	/**
	 * Devices in display order, locked on itself both by the broadcast receiver and by
	 * refreshList.
	 */
	private ArrayList<BluetoothDevice> _foundDevices;
	
	BluetoothAdapter _btAdapter;
	
	/**
	 * Broadcast Receiver that detects bluetooth devices 
	 * and adds them to the displayed list
	 */
	private final BroadcastReceiver _bcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	
				synchronized (_foundDevices) {
					// contains skips a device already listed, so a device reported again, or one
					// already bonded, shows once.
					if(!_foundDevices.contains(bleDevice))
					{
						_foundDevices.add(bleDevice);
					}
				}
				
				// refreshList touches views, so it is posted to the handler made in onCreate
				// rather than run here.
				_uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						refreshList();						
					}
				});
				
			}

		}
	};
	
	/**
	 * Use this factory, because it is the only place _context is set.
	 */
	public static SelectBTserverDlg createInstance(Context context)
	{
		SelectBTserverDlg instance = new SelectBTserverDlg();		
		instance._context = context;
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		_uiHandler = new Handler();
		
		_foundDevices = new ArrayList<BluetoothDevice>();
		_foundDevicesNames =new ArrayList<String>();
		
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	    // The second setStyle replaces the first, so the effective style is STYLE_NO_FRAME with
	    // this theme.
	    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);	    
	    
	    setCancelable(true);
	   
	    _btAdapter = BluetoothAdapter.getDefaultAdapter();
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View dlgview = inflater.inflate(R.layout.server_list_dlg, container, false);
		
		_serverListView = (ListView) dlgview.findViewById(R.id.lvServers);
		_refreshBtn = (Button)dlgview.findViewById(R.id.btnRefresh);
		_refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				// Discovery restarts, but the list is redrawn from the devices already gathered,
				// not cleared.
				_btAdapter.startDiscovery();
				refreshList();
			}
		});
		
    	Button cancelBtn = (Button) dlgview.findViewById(R.id.btnCancel);    	
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				// Only notifies; dismissing the dialog is left to the receiver.
				if(_eventReceiver != null)
					_eventReceiver.onCancel(SelectBTserverDlg.this);
				
			}
		});
    	
    	Button btnManual = (Button) dlgview.findViewById(R.id.btnManual);
    	// The layout is shared with the Wi-Fi server dialog; manual entry has no Bluetooth
    	// counterpart here.
    	btnManual.setVisibility(View.INVISIBLE);
    	    	
    	// Clearing keeps a recreated view from listing devices twice.
    	_foundDevices.clear();
    	
    	Set<BluetoothDevice> pairedDevices = _btAdapter.getBondedDevices();
		_foundDevices.addAll(pairedDevices);
		
    	
    	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Paired with unregisterReceiver in onDismiss.
		_context.registerReceiver(_bcastReceiver, filter);
		
		_btAdapter.startDiscovery();
		
		refreshList();
		
		return dlgview;
	}
	
	/**
	 * Rebuilds every label and a fresh adapter each time, then re-enables refresh; e.g. devices
	 * named A and B become "1. A" and "2. B".
	 */
	private void refreshList()
	{
		synchronized(_foundDevices)
		{
			_foundDevicesNames.clear();
			for(int i=0;i<_foundDevices.size();i++)
			{
				
				_foundDevicesNames.add(String.format("%d. %s",i+1, _foundDevices.get(i).getName()));
				
			}
			
			ServerListAdapter adapter = new ServerListAdapter(_context, _foundDevicesNames);
			adapter.setEventreceiver(SelectBTserverDlg.this);		
			_serverListView.setAdapter(adapter);
		
			_refreshBtn.setEnabled(true);
			_serverListView.invalidate();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		_context.unregisterReceiver(_bcastReceiver);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Notify first, then let the base class finish the cancel.
		if(_eventReceiver != null)
			_eventReceiver.onCancel(SelectBTserverDlg.this);
		super.onCancel(dialog);
	}

	public IServerListReceiver getEventReceiver() {
		return _eventReceiver;
	}

	public void setEventReceiver(IServerListReceiver eventreceiver) {
		this._eventReceiver = eventreceiver;
	}

	@Override
	public void onItemClicked(String selectedItem) {
		if(_eventReceiver != null)
		{
			// The number before the first dot is the 1-based position: "12. Foo" gives indexOf 2,
			// substring "12", and list index 11.
			int selectedIndex = Integer.parseInt(selectedItem.substring(0,selectedItem.indexOf('.')));
			
			_eventReceiver.onItemSelect(SelectBTserverDlg.this,_foundDevices.get(selectedIndex -1));
		}
	}
}
