package org.rubyforge.debugcommons;

import java.util.List;

/**
 * Adjusts the interpreter's command line for debugging.
 */
public final class RubyDebuggerFactory {
    private RubyDebuggerFactory() {
    }

    /**
     * JRuby traces lines and calls only in its debug mode, and the debugger reads nothing without
     * it; the flag is added unless it is already given.
     */
    public static void adjustForJRuby(final List<String> args) {
        // The flag is appended at the end, so the list must be modifiable.
        if (!args.contains("--debug")) {
            args.add("--debug");
        }
    }
}
