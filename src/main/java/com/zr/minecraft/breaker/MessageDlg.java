/*
 * Shows a modal message with one button and passes the button click to a receiver. It uses one
 * layout with a title or another without. Title, message and button text are kept in fields;
 * before the view exists they are applied in onCreateView, and after that the setters write them
 * straight to the views. Whether a title is shown must be decided before the view is created,
 * since it picks the layout.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class MessageDlg extends DialogFragment {
	
	public static interface IMessageDialogEventReceiver {
		void onOkButtonClick(MessageDlg dlg);
	}

    private String _title;
    private String _message;
    private TextView _tvMessage;
    private TextView _tvTitle;
    private IMessageDialogEventReceiver _eventreceiver;
    private String _buttonMessage;
    private Button _btnOk;
    private boolean _hasTitle;

    /**
     * New dialogs show a title and label the button with the ok string; the message and title
     * start as null until set.
     */
    public static MessageDlg createInstance(Context c) {
    	MessageDlg fragment = new MessageDlg(); 
    	fragment.setHasTitle(true);
    	fragment.setButtonMessage(c.getResources().getString(R.string.ok));
        return fragment;
    }
    
    
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	     setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
	     // Back presses and outside touches are ignored, so only the button reaches the receiver,
	     // and nothing here dismisses the dialog.
	     setCancelable(false);
	}

    /** The system calls this to get the DialogFragment's layout, regardless
    of whether it's being displayed as a dialog or an embedded fragment. */
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v;

    	// Only the titled layout has its title view looked up; otherwise _tvTitle stays null.
    	if(_hasTitle) {
    	    v = inflater.inflate(R.layout.message_dlg, container, false);
	        _tvTitle = (TextView) v.findViewById(R.id.tvTitle);
	        _tvTitle.setText(_title);
    	} else {
    	    v = inflater.inflate(R.layout.no_title_message_dlg, container, false);
    	}

        _tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        _tvMessage.setText(_message);
        _btnOk = (Button) v.findViewById(R.id.btnOk);
        _btnOk.setText(_buttonMessage);
        _btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(_eventreceiver != null) {
						_eventreceiver.onOkButtonClick(MessageDlg.this);
					}
			}
		});
        return v;
    }
    
    public String getMessage() {
    	return _message;		
    }
    
    public void setMessage(String message) {
    	_message = message;
    	if(_tvMessage != null) {
    		_tvMessage.setText(message);
    	}
    }
    
    public String getTitle() {
    	return _title;
    }
    
    public void setTitle(String title) {
    	_title = title;
    	// Without a title, the text is only stored.
    	if((_hasTitle) && (_tvTitle != null)) {
    		_tvTitle.setText(title);
    	}
    }


	public boolean getHasTitle() {
		return _hasTitle;
	}


	/**
	 * Read only in onCreateView, so a change after the view exists does not switch layouts.
	 */
	public void setHasTitle(boolean hasTitle) {
		_hasTitle = hasTitle;
	}


	public String getButtonMessage() {
		return _buttonMessage;
	}


	public void setButtonMessage(String buttonMessage) {
		_buttonMessage = buttonMessage;
		if(_btnOk != null) {
			_btnOk.setText(buttonMessage);
		}
	}


	public IMessageDialogEventReceiver getEventReceiver() {
		return _eventreceiver;
	}


	public void setEventReceiver(IMessageDialogEventReceiver eventreceiver) {
		_eventreceiver = eventreceiver;
	}
   
    
}
