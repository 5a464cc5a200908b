package org.rubyforge.debugcommons.model;

/**
 * A catchpoint: threads stop where an exception of the named class is raised.
 */
public interface IRubyExceptionBreakpoint extends IRubyBreakpoint {
    /**
     * Name of the exception class that makes threads stop.
     */
    String getException();
}
