// Stand-in for the host platform's com.intellij.psi.stubs.StubIndex.
package com.intellij.psi.stubs;

public class StubIndex {
}
