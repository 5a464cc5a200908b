// Stand-in for the host platform's com.intellij.psi.stubs.StubOutputStream.
package com.intellij.psi.stubs;

public class StubOutputStream {
}
