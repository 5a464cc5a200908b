/*
 * Records the exception class name and message of a catchpoint stop, and puts them in front of the
 * superclass's text in toString.
 */
package org.rubyforge.debugcommons.model;

/**
 * A thread stopped because an exception caught by a catchpoint was raised.
 */
public final class ExceptionSuspensionPoint extends SuspensionPoint {
    private final String myExceptionType;
    private final String myMessage;

    public ExceptionSuspensionPoint(final String file, final int line, final int threadId,
                                    final String exceptionType, final String message) {
        super(file, line, threadId, null);
        myExceptionType = exceptionType;
        myMessage = message;
    }

    public String getExceptionType() {
        return myExceptionType;
    }

    public String getMessage() {
        return myMessage;
    }

    @Override
    public String toString() {
        // For type "NameError" and message "boom" this gives "NameError: boom at " followed by the
        // superclass text; a null type or message prints as "null".
        return myExceptionType + ": " + myMessage + " at " + super.toString();
    }
}
