package com.ck.sdk.interfaces;

/**
 * The game's own exit flow, used when the channel has no exit screen.
 */
public interface ExitIAPListener {

    /**
     * Called when the channel shows no exit screen, leaving the whole exit flow to the game.
     */
    public void showExit();
}
