/*
 * Stub of an array indexing expression, treated as a possible call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;

public interface RArrayIndexingStub extends RPossibleCallStub<RArrayIndexing> {
}
