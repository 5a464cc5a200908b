package org.rubyforge.debugcommons.model;

import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;

/**
 * A thread of the debuggee. Its frames are read once a suspension is seen, and forgotten when it
 * runs again.
 */
public final class RubyThread {
    private final RubyDebugTarget myTarget;
    private final int myId;
    private String myStatus;
    private int myPid;
    /**
     * Volatile so isSuspended sees a change without taking the lock that guards the frames.
     */
    private volatile boolean mySuspended;
    private RubyFrame[] myFrames;

    public RubyThread(final RubyDebugTarget target, final int id, final String status, final int pid) {
        myTarget = target;
        myId = id;
        myStatus = status;
        myPid = pid;
    }

    public int getId() {
        return myId;
    }

    public String getStatus() {
        return myStatus;
    }

    /** -1 when the debugger did not say which process the thread belongs to. */
    public int getPid() {
        return myPid;
    }

    void update(final RubyThreadInfo info) {
        myStatus = info.getStatus();
        // -1 means the debugger sent no pid, so a pid already known is kept.
        if (info.getPid() != -1) myPid = info.getPid();
    }

    public RubyDebugTarget getTarget() {
        return myTarget;
    }

    public RubyDebuggerProxy getProxy() {
        return myTarget.getProxy();
    }

    public boolean isSuspended() {
        return mySuspended;
    }

    public void suspended() {
        mySuspended = true;
        // Frames read before the stop no longer match the stack, so both transitions drop them.
        invalidateFrames();
    }

    public void resumed() {
        mySuspended = false;
        invalidateFrames();
    }

    public boolean supportsFrameReading() {
        // Frames of a running thread are read only when the proxy says it supports that.
        return mySuspended || getProxy().supportsNonSuspendedFramesReading();
    }

    public synchronized RubyFrame[] getFrames() throws RubyDebuggerException {
        if (myFrames == null) {
            // Read once per suspension. Later calls reuse the array until suspended, resumed or
            // invalidateFrames clears it.
            myFrames = getProxy().readFrames(this);
        }
        return myFrames;
    }

    public synchronized RubyFrame getTopFrame() throws RubyDebuggerException {
        final RubyFrame[] frames = getFrames();
        // An empty stack gives null rather than an index error.
        return frames.length == 0 ? null : frames[0];
    }

    public synchronized void invalidateFrames() {
        myFrames = null;
    }

    /** Runs to the given line (1-based) of the file through a breakpoint that is removed when hit. */
    public void runTo(final String path, final int line, final boolean blockBreakpointsSupported) throws RubyDebuggerException {
        getProxy().runTo(this, path, line, blockBreakpointsSupported);
    }

    @Override
    public String toString() {
        return "Thread " + myId + " [" + myStatus + "]";
    }
}
