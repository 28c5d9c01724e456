/*
 * Shows a modal nickname prompt and reports OK or Cancel to a receiver set by setEventReceiver. OK
 * is refused with a toast when the text reaches the length limit. The limit and title survive
 * recreation through the saved-instance bundle. The nickname is held in a field that setNick fills
 * before the view exists, and getNick reads it back from the edit box once the view does. Neither
 * button closes the dialog here; the receiver gets the dialog itself and decides what follows.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EnterNameDlg extends DialogFragment {
	
	/**
	 * Callbacks for the two buttons; each receives the dialog, so the handler can call getNick on
	 * it or close it.
	 */
	public static interface IEnterNameDlgEventReceiver {
		void onOkButtonClick(EnterNameDlg dlg);
		void onCancelClick(EnterNameDlg dlg);
	}

    private String _nickName;
    private EditText _edNick;
    private TextView _tvTitle;
    private Context _ctx;
    private int _maxLen;
	private IEnterNameDlgEventReceiver _eventreceiver;
    private String _title;

    /**
     * Holds the context and defaults the length limit to 12 and the title to the nickname prompt;
     * the limit and the title are saved with the fragment, so they stay if the system recreates it.
     */
    public static EnterNameDlg createInstance(Context c) {
    	EnterNameDlg fragment = new EnterNameDlg(); 
    	fragment._maxLen = 12;
        fragment._ctx = c;
        fragment._title = c.getString(R.string.enter_nickname);
        return fragment;
    }
    
    
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	     setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
	     // Back presses and touches outside do not close it, so the two buttons are the only way
	     // out.
	     setCancelable(false);
	     // The keys read here are the ones written in onSaveInstanceState; a fresh instance skips
	     // this and keeps the values set by createInstance.
	     if(savedInstanceState != null) {
	     	_maxLen = savedInstanceState.getInt("maxLen");
	     	_title = savedInstanceState.getString("title");
	     }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("maxLen", _maxLen);
		outState.putString("title", _title);
	}

    /** The system calls this to get the DialogFragment's layout, regardless
    of whether it's being displayed as a dialog or an embedded fragment. */
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.change_name_dlg, container, false);
        _edNick = (EditText) v.findViewById(R.id.edNick);
        _edNick.setText(_nickName);
        _tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        _tvTitle.setText(_title);
        Button b = (Button) v.findViewById(R.id.btnOk);
        b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The limit is exclusive: with the default 12, eleven characters pass and twelve
				// show the toast, with the limit formatted into the name_too_long text.
				if(_edNick.getText().length() >= _maxLen) {
					Toast.makeText(getActivity(), String.format(getString(R.string.name_too_long), _maxLen),  Toast.LENGTH_LONG).show();
				} else {
					// With no receiver set, a valid OK click does nothing.
					if(_eventreceiver != null) {
						_eventreceiver.onOkButtonClick(EnterNameDlg.this);
					}
				}
			}
		});
        b = (Button) v.findViewById(R.id.btnCancel);
        b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_eventreceiver != null) {
					_eventreceiver.onCancelClick(EnterNameDlg.this);
				}
			}
		});
        return v;
    }
    
    /**
     * Reaches the edit box only if the view is created afterwards; a call after onCreateView
     * leaves the shown text unchanged.
     */
    public void setNick(String nickName) {
    	_nickName = nickName;
    }
    
    /**
     * Once the view exists this returns what the user typed and caches it; before that it returns
     * the value from setNick, or null if none was set.
     */
    public String getNick() {
    	if(_edNick != null) {
    		_nickName = _edNick .getText().toString();
    	}
    	return _nickName;
    }


	public void setEventReceiver(IEnterNameDlgEventReceiver eventreceiver) {
		_eventreceiver = eventreceiver;
	}


	/**
	 * Read at each OK click, so a new limit applies to the next click without rebuilding the view.
	 */
	public void setMaxLen(int len) {
		_maxLen = len;
	}

    /**
     * Updates the visible title at once if the view exists, and the stored value is saved for
     * recreation either way.
     */
    public void setTitle(String title) {
    	_title = title;
    	if(_tvTitle != null) {
    		_tvTitle.setText(title);
    	}
    }
}
