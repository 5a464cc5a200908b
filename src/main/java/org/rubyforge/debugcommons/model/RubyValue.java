package org.rubyforge.debugcommons.model;

import org.rubyforge.debugcommons.RubyDebuggerException;

/**
 * The value of a variable; its children are read from the debugger on first use.
 */
public final class RubyValue {
    private final RubyVariable myOwner;
    /**
     * Null until the first getVariables call; after that the same array is returned and children
     * are not read again.
     */
    private RubyVariable[] myVariables;

    RubyValue(final RubyVariable owner) {
        myOwner = owner;
    }

    public RubyVariable getOwner() {
        return myOwner;
    }

    public String getReferenceTypeName() {
        return myOwner.getVariableInfo().getType();
    }

    public String getValueString() {
        return myOwner.getVariableInfo().getValue();
    }

    public boolean hasVariables() {
        return myOwner.getVariableInfo().hasChildren();
    }

    public RubyVariable[] getVariables() throws RubyDebuggerException {
        if (myVariables == null) {
            // From and count of -1 ask the proxy for all children. A value without children gets
            // an empty array without asking the debugger.
            myVariables = hasVariables() ? myOwner.getFrame().getThread().getProxy().readInstanceVariables(myOwner, -1, -1)
                                         : new RubyVariable[0];
        }
        return myVariables;
    }

    /** Reads count children starting at from, for collections too large to read whole. */
    public RubyVariable[] getVariablesSubsequence(final int from, final int count) throws RubyDebuggerException {
        // Unlike getVariables, the result is not kept, so each call reads from the debugger again.
        if (!hasVariables()) return new RubyVariable[0];
        return myOwner.getFrame().getThread().getProxy().readInstanceVariables(myOwner, from, count);
    }
}
