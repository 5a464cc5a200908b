/*
 * Immutable holder of one thread entry's id, status, process id and current flag.
 * RubyThread.update copies the status from it, but copies the pid only when it is not -1, so -1
 * here means no process was given.
 */
package org.rubyforge.debugcommons.model;

/**
 * One entry of the debugger's thread list.
 */
public final class RubyThreadInfo {
    private final int myId;
    private final String myStatus;
    private final int myPid;
    private final boolean myCurrent;

    public RubyThreadInfo(final int id, final String status, final int pid, final boolean current) {
        myId = id;
        myStatus = status;
        myPid = pid;
        myCurrent = current;
    }

    public int getId() {
        return myId;
    }

    public String getStatus() {
        return myStatus;
    }

    public int getPid() {
        return myPid;
    }

    public boolean isCurrent() {
        return myCurrent;
    }
}
