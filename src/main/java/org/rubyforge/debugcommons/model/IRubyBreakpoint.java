package org.rubyforge.debugcommons.model;

/**
 * A breakpoint the debugger is told about.
 */
public interface IRubyBreakpoint {
    /**
     * Only tells whether the breakpoint is active.
     */
    boolean isEnabled();
}
