/*
 * Shows the privacy policy HTML bundled in the app's assets in a full-screen WebView, with a
 * button to close it.
 */
package com.zr.minecraft.breaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity);

        WebView webView = (WebView) findViewById(R.id.policyWebView);
        webView.loadUrl("file:///android_asset/privacy_policy.html");

        Button closeButton = (Button) findViewById(R.id.btnClosePolicy);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });
    }
}
