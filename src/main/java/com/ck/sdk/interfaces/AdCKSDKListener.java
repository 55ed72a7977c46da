package com.ck.sdk.interfaces;

/**
 * The game's ad listener, handed on to the ad plugin.
 */
public interface AdCKSDKListener {
}
