// Stand-in for the host platform's com.intellij.psi.stubs.StubUpdatingIndex.
package com.intellij.psi.stubs;

public class StubUpdatingIndex {
}
