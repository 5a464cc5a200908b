/*
 * Value object recording the file, line and thread id where a thread stopped, plus an optional
 * location. UnableToStepSuspensionPoint passes null for the location, so getLocation may return
 * null.
 */
package org.rubyforge.debugcommons.model;

/**
 * Where a thread stopped: a breakpoint, the end of a step or a raised exception.
 */
public class SuspensionPoint {
    private final String myFile;
    private final int myLine;
    private final int myThreadId;
    private final RubySuspensionLocation myLocation;

    public SuspensionPoint(final String file, final int line, final int threadId, final RubySuspensionLocation location) {
        myFile = file;
        myLine = line;
        myThreadId = threadId;
        myLocation = location;
    }

    public String getFile() {
        return myFile;
    }

    public int getLine() {
        return myLine;
    }

    public int getThreadId() {
        return myThreadId;
    }

    public RubySuspensionLocation getLocation() {
        return myLocation;
    }

    @Override
    public String toString() {
        return myFile + ":" + myLine + " (thread " + myThreadId + ")";
    }
}
