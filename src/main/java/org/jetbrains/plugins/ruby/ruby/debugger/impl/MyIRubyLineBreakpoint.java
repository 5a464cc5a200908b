/*
 * Holds what the debugger protocol needs for a line breakpoint: the file path and line from a
 * RubyPosition, an optional condition, an enabled flag and whether all suspensions apply.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rubyforge.debugcommons.model.IRubyLineBreakpoint;

public class MyIRubyLineBreakpoint implements IRubyLineBreakpoint {

    /**
     * The path and line are read from here on every call, so they follow the converter's format: a
     * debugger path and a one-based line.
     */
    protected final RubyPosition myPosition;
    /**
     * Starts enabled; it is the only field with a setter in this class.
     */
    private boolean isEnabled = true;

    @Nullable
    protected String myCondition;
    private final boolean myAllSuspensions;

    public MyIRubyLineBreakpoint(@NotNull final RubyPosition position, @Nullable final String condition, boolean allSuspensions) {
        myPosition = position;
        myCondition = condition;
        myAllSuspensions = allSuspensions;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(final boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public String getFilePath() {
        return myPosition.getPath();
    }

    @Override
    public int getLineNumber() {
        return myPosition.getLine();
    }

    @Override
    @Nullable
    public String getCondition() {
        return myCondition;
    }

    @Override
    public boolean isAllSuspensions() {
        return myAllSuspensions;
    }

}
