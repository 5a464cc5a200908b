// Stand-in for the host platform's com.intellij.psi.stubs.StubInputStream.
package com.intellij.psi.stubs;

public class StubInputStream {
}
