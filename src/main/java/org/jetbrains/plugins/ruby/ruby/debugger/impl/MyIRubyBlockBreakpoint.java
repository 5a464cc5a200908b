/*
 * A line breakpoint for the Ruby debugger that also carries a block ordinal, the one extra value
 * reported through IRubyBlockBreakpoint.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import org.jetbrains.annotations.NotNull;
import org.rubyforge.debugcommons.model.IRubyBlockBreakpoint;

public class MyIRubyBlockBreakpoint extends MyIRubyLineBreakpoint implements IRubyBlockBreakpoint {
    /**
     * Stored as given and returned unchanged; no range is checked here.
     */
    private final int myBlockOrdinary;


    public MyIRubyBlockBreakpoint(@NotNull final RubyPosition position, String condition,
                                  final int blockOrdinary, boolean allSuspensions) {
        super(position, condition, allSuspensions);
        myBlockOrdinary = blockOrdinary;
    }

    @Override
    public int getBlockOrdinary() {
        return myBlockOrdinary;
    }
}
