package com.velsavio.framework;

/**
 * The threads Velsavio.queueEvent can run work on.
 */
public enum ThreadingContext {
    AndroidUi
}
