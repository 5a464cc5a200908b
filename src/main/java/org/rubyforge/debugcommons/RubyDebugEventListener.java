package org.rubyforge.debugcommons;

/**
 * Receives the debugger's suspension, exception and termination events on the proxy's reader thread.
 */
public interface RubyDebugEventListener {
    /**
     * Called on the proxy's single event thread, one event at a time, in the order read.
     */
    void onDebugEvent(RubyDebugEvent event);
}
