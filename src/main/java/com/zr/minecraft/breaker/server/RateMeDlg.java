/*
 * Dialog asking the player to rate the app, with yes, no and later buttons. Each button uses the
 * same asset font and reports its click, with this dialog as the argument, to the receiver set
 * with setEventReceiver; with no receiver, a click does nothing. The dialog cannot be cancelled by
 * the user, so closing it is left to the receiver or the host.
 */
package com.zr.minecraft.breaker.server;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zr.minecraft.breaker.R;

public class RateMeDlg extends DialogFragment {

    public interface IRatemeEventReceiver {
        void onYesClick(RateMeDlg dlg);
        void onNoClick(RateMeDlg dlg);
        void onLaterClick(RateMeDlg dlg);
    }



    private Context _ctx;
    private IRatemeEventReceiver _eventreceiver;


    /**
     * The context is kept in a field, not in arguments, so it is lost if the system recreates the
     * fragment; onCreateView takes the assets from the activity instead.
     */
    public static RateMeDlg createInstance(Context ctx) {
        RateMeDlg dlg = new RateMeDlg();
        dlg._ctx = ctx;
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Called after the no-title style, so this call sets the style and theme that take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WindowTitleBackground);
        // Blocks dismissal by the back key and by touches outside the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rate_me_dlg, container, false);
        // The font is loaded from the activity's assets each time the view is created, so the
        // fragment must be attached to an activity at this point.
        Typeface fnt = Typeface.createFromAsset(getActivity().getAssets(), "fonts/minecraftia.ttf");

        TextView tv = (TextView)v.findViewById(R.id.tvMessage);
        tv.setTypeface(fnt);

        tv = (TextView)v.findViewById(R.id.tvMessage2);
        tv.setTypeface(fnt);


        Button btn = (Button)v.findViewById(R.id.btnYes);
        btn.setTypeface(fnt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_eventreceiver != null) {
                    _eventreceiver.onYesClick(RateMeDlg.this);
                }
            }
        });


        btn = (Button)v.findViewById(R.id.btnNo);
        btn.setTypeface(fnt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_eventreceiver != null) {
                    _eventreceiver.onNoClick(RateMeDlg.this);
                }
            }
        });

        btn = (Button)v.findViewById(R.id.btnLater);
        btn.setTypeface(fnt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_eventreceiver != null) {
                    _eventreceiver.onLaterClick(RateMeDlg.this);
                }
            }
        });

        return v;
    }

    public IRatemeEventReceiver getEventReceiver() {
        return _eventreceiver;
    }

    /**
     * May be set before or after the view is built, because the click handlers read the field at
     * click time.
     */
    public void setEventReceiver(IRatemeEventReceiver _eventreceiver) {
        this._eventreceiver = _eventreceiver;
    }
}
