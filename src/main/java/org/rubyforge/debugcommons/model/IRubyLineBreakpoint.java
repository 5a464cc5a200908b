package org.rubyforge.debugcommons.model;

/**
 * A breakpoint on a line of a file (1-based), with an optional condition.
 */
public interface IRubyLineBreakpoint extends IRubyBreakpoint {
    String getFilePath();

    int getLineNumber();

    /**
     * Optional; the breakpoint stops only when this expression holds.
     */
    String getCondition();

    /** Whether every suspension on the line stops (not only the first one). */
    boolean isAllSuspensions();
}
