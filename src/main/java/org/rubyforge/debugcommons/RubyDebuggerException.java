package org.rubyforge.debugcommons;

/**
 * Raised when the debugger cannot be reached, does not answer in time or answers with an error.
 */
public class RubyDebuggerException extends Exception {
    public RubyDebuggerException(final String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, as Exception sets it.
     */
    public RubyDebuggerException(final Throwable cause) {
        super(cause);
    }

    public RubyDebuggerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
