package org.rubyforge.debugcommons.model;

/**
 * A thread stopped where a step could not go on (the debugger could not step from there).
 */
public final class UnableToStepSuspensionPoint extends SuspensionPoint {
    public UnableToStepSuspensionPoint(final String file, final int line, final int threadId) {
        // It has no location, so getLocation returns null.
        super(file, line, threadId, null);
    }
}
