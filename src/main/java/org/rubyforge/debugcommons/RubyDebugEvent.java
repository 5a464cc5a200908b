/*
 * Immutable record of one debugger event, built by the proxy through the two factories. terminated
 * carries neither a point nor a thread. suspended carries both and takes its type from the point's
 * class. The accessors for file, line, thread id and location read through the suspension point
 * and give null or 0 when there is none.
 */
package org.rubyforge.debugcommons;

import org.rubyforge.debugcommons.model.ExceptionSuspensionPoint;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.SuspensionPoint;

/**
 * An event sent by the debugger: a thread stopped (breakpoint, step end or exception) or the
 * debuggee ended. Suspension events carry the point where the thread stopped.
 */
public final class RubyDebugEvent {
    public enum Type { SUSPENSION, EXCEPTION, TERMINATE }

    private final RubyDebuggerProxy myOrigin;
    private final Type myType;
    private final SuspensionPoint mySuspensionPoint;
    private final RubyThread myRubyThread;

    public RubyDebugEvent(final RubyDebuggerProxy origin, final Type type, final SuspensionPoint suspensionPoint,
                          final RubyThread rubyThread) {
        myOrigin = origin;
        myType = type;
        mySuspensionPoint = suspensionPoint;
        myRubyThread = rubyThread;
    }

    public static RubyDebugEvent terminated(final RubyDebuggerProxy origin) {
        return new RubyDebugEvent(origin, Type.TERMINATE, null, null);
    }

    public static RubyDebugEvent suspended(final RubyDebuggerProxy origin, final SuspensionPoint point, final RubyThread thread) {
        // An ExceptionSuspensionPoint gives EXCEPTION; any other point, including one for a thread
        // that could not step, gives SUSPENSION.
        return new RubyDebugEvent(origin, point instanceof ExceptionSuspensionPoint ? Type.EXCEPTION : Type.SUSPENSION, point, thread);
    }

    /** The thread that stopped; null for a termination. */
    public RubyThread getRubyThread() {
        return myRubyThread;
    }

    public RubyDebuggerProxy getOrigin() {
        return myOrigin;
    }

    public Type getType() {
        return myType;
    }

    public boolean isTerminateType() {
        return myType == Type.TERMINATE;
    }

    public boolean isSuspensionType() {
        // False for exception events, which have a type of their own although they also stop a
        // thread.
        return myType == Type.SUSPENSION;
    }

    public boolean isExceptionType() {
        return myType == Type.EXCEPTION;
    }

    public SuspensionPoint getSuspensionPoint() {
        return mySuspensionPoint;
    }

    public String getFilePath() {
        return mySuspensionPoint == null ? null : mySuspensionPoint.getFile();
    }

    public int getLine() {
        // 0 for an event without a suspension point, such as a termination.
        return mySuspensionPoint == null ? 0 : mySuspensionPoint.getLine();
    }

    public int getThreadId() {
        return mySuspensionPoint == null ? 0 : mySuspensionPoint.getThreadId();
    }

    public RubySuspensionLocation getLocation() {
        return mySuspensionPoint == null ? null : mySuspensionPoint.getLocation();
    }

    @Override
    public String toString() {
        // Example: a termination prints TERMINATE; a suspension prints SUSPENSION, a blank, then
        // the point's own text.
        return myType + (mySuspensionPoint == null ? "" : " " + mySuspensionPoint);
    }
}
