// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry here serves: the thread a
// subscriber method is called on. The project names only MAIN.
package org.simple.eventbus;

/**
 * AndroidEventBus also has POST and ASYNC.
 */
public enum ThreadMode {
    /** On the main thread: at once when posted there, else through the main Looper. */
    MAIN
}
