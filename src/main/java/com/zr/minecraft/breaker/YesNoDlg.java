/*
 * A non-cancelable dialog with a message and yes and no buttons, drawn in a font loaded from the
 * app's assets. createInstance stores the Context that onCreateView needs for that font, so the
 * dialog is made through it. setMessage works before or after the view exists, and button clicks
 * go to the receiver set by setEventReceiver.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class YesNoDlg extends DialogFragment {
	private Context _ctx;
	private String _message;
	
	private TextView _tvMessage;
	
	/**
	 * Интерфейс, описывающий возможные события, возникающие в диалоге.
	 */
	public interface IYesNoDialogEventReceiver {
		void onYesButtonClick(YesNoDlg aDlg);
		void onNoButtonClick(YesNoDlg aDlg);
	}
	
	private IYesNoDialogEventReceiver _eventreceiver;
	
	public static YesNoDlg createInstance(Context ctx) {
		YesNoDlg dlg = new YesNoDlg();
		dlg._ctx = ctx;
		return dlg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second setStyle call replaces the first, so the dialog ends up frameless with the
		// given theme.
		setStyle(STYLE_NO_TITLE, 0);
		setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.yes_no_dlg, container, false);
		Typeface font = Typeface.createFromAsset(_ctx.getAssets(), "fonts/minecraftia.ttf");
		_tvMessage = (TextView)v.findViewById(R.id.tvMessage);
		_tvMessage.setTypeface(font);
		_tvMessage.setText(this._message);
		Button btn;
		btn = (Button)v.findViewById(R.id.btnYes);
		btn.setTypeface(font);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no receiver a click does nothing; neither button closes the dialog, so
				// closing is left to the receiver.
				if (_eventreceiver != null)
					_eventreceiver.onYesButtonClick(YesNoDlg.this);
			}
		});
		btn = (Button)v.findViewById(R.id.btnNo);
		btn.setTypeface(font);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_eventreceiver != null)
					_eventreceiver.onNoButtonClick(YesNoDlg.this);
			}
		});
		return v;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String _message) {
		this._message = _message;
		// Before the view exists the text is only stored, and onCreateView applies it later.
		if (_tvMessage != null)
			this._tvMessage.setText(_message);
	}

	public IYesNoDialogEventReceiver getEventReceiver() {
		return _eventreceiver;
	}

	public void setEventReceiver(IYesNoDialogEventReceiver eventreceiver) {
		this._eventreceiver = eventreceiver;
	}
}
