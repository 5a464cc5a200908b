// Stand-in for the host platform's com.intellij.psi.stubs.NamedStubBase.
package com.intellij.psi.stubs;

public class NamedStubBase<T> {
}
