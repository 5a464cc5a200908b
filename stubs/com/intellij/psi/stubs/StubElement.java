// Stand-in for the host platform's com.intellij.psi.stubs.StubElement.
package com.intellij.psi.stubs;

public interface StubElement<T> {
}
