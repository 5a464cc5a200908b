// Stand-in for the host platform's com.intellij.psi.stubs.StubIndexImpl.
package com.intellij.psi.stubs;

public class StubIndexImpl {
}
