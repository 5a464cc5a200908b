// Stand-in for the host platform's com.intellij.psi.stubs.StubBase.
package com.intellij.psi.stubs;

public class StubBase<T> {
}
