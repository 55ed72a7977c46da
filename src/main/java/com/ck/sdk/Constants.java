/*
 * Shared integer codes for plugin kinds and pay platforms, plus the relative URL paths for the
 * login, pay-way, pay-parameter and event requests.
 */
package com.ck.sdk;

public class Constants {

    public static final int PLUGIN_TYPE_USER    =  1;
    
    public static final int PLUGIN_TYPE_PAY    =	2;
    
    public static final int PLUGIN_TYPE_PUSH    =	3;
    
    public static final int PLUGIN_TYPE_SHARE  =	4;
    
    public static final int PLUGIN_TYPE_UPDATE  =	5;
    
    public static final int PLUGIN_TYPE_AD  =	6;

    //Platform
    public static final int PAYTYPE_ANDGAME         = 104;
    /**
     * Pay types 101 through 105 fall in the range that CKSDK.onPayResult adds to the stored total
     * money. Types 121 and above, and 141, fall outside it.
     */
    public static final int PAYTYPE_EGAME           = 101;
    public static final int PAYTYPE_CTE             = 102;
    public static final int PAYTYPE_MM             = 103;
	public static final int PAYTYPE_UNIPAY             = 105;
	public static final int PAYTYPE_WX             = 121;
	public static final int PAYTYPE_ALIPAY             = 122;
	public static final int PAYTYPE_MIDAS             = 123;
	public static final int PAYTYPE_YINLIAN             = 124;
    public static final int PAYTYPE_CHANNEL			= 141;
    
    // user state
    public static final int GAME_ONLINE     = 1;
    public static final int GAME_OFFLINE    = 0;

	/**
	 * Each of these methods returns a fixed relative path beginning with a slash.
	 */
	public static String getloginAuthSuffix(){
		return "/ck/online/app/login";
	}
    
    public static String getPayWayUlrSuffix(){
        return "/ck/app/paymentway/payway";
    }
    
    public static String getPayParamSuffix() {
        return "/ck/online/app/pay";
    }

    public static String getEventUlrSuffix(){
        return "/event";
    }
}
