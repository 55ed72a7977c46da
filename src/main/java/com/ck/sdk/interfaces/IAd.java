/*
 * Ad plugin contract: set a listener, then load or show ads by type.
 */
package com.ck.sdk.interfaces;

public interface IAd {
	public int PLUGIN_TYPE = 6;

	public void setAdListener(AdCKSDKListener adListener);
	
	public void loadAd(int adType);
	public void showAd(int adType);
}
