package com.ck.sdk;

/**
 * Plugin contract for payment; PluginFactory loads the implementation of plugin type 2.
 */
public interface IPay {

    /**
     * The implementation is built by PluginFactory through its one-argument Activity constructor.
     */
    public void pay(PayParams data);
}
