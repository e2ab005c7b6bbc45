package com.velsavio.framework;

/**
 * Hears the lifecycle of the game's Activity; added with Velsavio.addListener.
 */
public abstract class AbstractActivityListener {
    public void onStop() {
    }
}
