/*
 * Process-wide Android Application object holding shared flags: an application state reset to
 * STATE_CREATED on create and on terminate, an ad-display flag exposed through the
 * IShowAdFlagContainer interface, and a field for the signed-in account.
 */
package com.zr.minecraft.breaker;

import android.app.Application;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class CraftBreakerApplication extends Application implements AdmobAdapter.IShowAdFlagContainer
{
	//	Possible application states.
	
	public static final int STATE_CREATED = 0;
	public static final int STATE_NORMAL = 1;
	
	public int applicationState;
	public boolean canDisplayAd;

	//	Instance that stores the player's google account.
	
	public GoogleSignInAccount _signInAccount;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		applicationState = STATE_CREATED;
		// Ads stay disabled until setCanShowAd(true) is called.
		canDisplayAd = false;
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		applicationState = STATE_CREATED;
	}

	@Override
	public void setCanShowAd(boolean canShow)
	{
		canDisplayAd = canShow;
	}

	@Override
	public boolean canShowAd()
	{
		return canDisplayAd;
	}
}
