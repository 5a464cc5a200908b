// Stand-in for the host platform's com.intellij.psi.stubs.StubIndexKey.
package com.intellij.psi.stubs;

public class StubIndexKey<T, U> {
}
