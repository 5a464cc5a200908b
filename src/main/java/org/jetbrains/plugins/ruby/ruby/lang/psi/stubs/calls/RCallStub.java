/*
 * Stub of a method call, with the command and call data of a possible call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public interface RCallStub extends RPossibleCallStub<RCall> {
}
