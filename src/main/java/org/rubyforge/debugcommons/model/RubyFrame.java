package org.rubyforge.debugcommons.model;

import org.rubyforge.debugcommons.RubyDebuggerException;

/**
 * A frame of a suspended thread's stack; index 1 is the top frame, as the debugger counts them.
 */
public final class RubyFrame {
    private final RubyThread myThread;
    private final int myIndex;
    private final String myFile;
    private final int myLine;
    private final String myName;
    private final RubySuspensionLocation myLocation;
    /**
     * Null until the first read and again after clearCachedVariables.
     */
    private RubyVariable[] myVariables;

    public RubyFrame(final RubyThread thread, final int index, final String file, final int line,
                     final String name, final RubySuspensionLocation location) {
        myThread = thread;
        myIndex = index;
        myFile = file;
        myLine = line;
        myName = name;
        myLocation = location;
    }

    public RubyThread getThread() {
        return myThread;
    }

    public int getIndex() {
        return myIndex;
    }

    public String getFile() {
        return myFile;
    }

    public int getLine() {
        return myLine;
    }

    public String getName() {
        // Falls back to "file:line", e.g. "a.rb:12", when the debugger gave no name.
        return myName != null ? myName : myFile + ":" + myLine;
    }

    public RubySuspensionLocation getLocation() {
        return myLocation;
    }

    public RubyVariable[] getVariables() throws RubyDebuggerException {
        if (myVariables == null) {
            // Asks the debugger once. Later calls return the same array until
            // clearCachedVariables, so a changed value stays stale until then.
            myVariables = myThread.getProxy().readVariables(this);
        }
        return myVariables;
    }

    /** Forgets the variables read so far, after a value was changed. */
    public void clearCachedVariables() {
        myVariables = null;
    }

    /** self of the frame. */
    public RubyVariable getReceiver() throws RubyDebuggerException {
        // Goes through inspectExpression, so each call asks the debugger again.
        return inspectExpression("self");
    }

    /** The value the method returns, when the frame stopped on leaving it. */
    public RubyVariable getReturnValue() throws RubyDebuggerException {
        // Not cached; each call reads from the debugger.
        return myThread.getProxy().readReturnValue(this);
    }

    public RubyVariable inspectExpression(final String expression) throws RubyDebuggerException {
        return myThread.getProxy().inspectExpression(this, expression);
    }

    @Override
    public String toString() {
        // E.g. "#1 a.rb:12" for the top frame.
        return "#" + myIndex + " " + myFile + ":" + myLine;
    }
}
