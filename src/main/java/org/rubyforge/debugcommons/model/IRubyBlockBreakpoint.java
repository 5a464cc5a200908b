package org.rubyforge.debugcommons.model;

/**
 * A line breakpoint on one of the blocks of its line, given by its ordinal.
 */
public interface IRubyBlockBreakpoint extends IRubyLineBreakpoint {
    /**
     * Picks which of the line's blocks the breakpoint stops in.
     */
    int getBlockOrdinary();
}
