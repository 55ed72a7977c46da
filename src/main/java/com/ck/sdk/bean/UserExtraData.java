package com.ck.sdk.bean;

/**
 * Extra player data that the game hands to the user plugin through CKUser.submitExtraData.
 */
public class UserExtraData {
}
