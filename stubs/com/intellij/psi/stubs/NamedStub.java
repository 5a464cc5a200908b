// Stand-in for the host platform's com.intellij.psi.stubs.NamedStub.
package com.intellij.psi.stubs;

public class NamedStub {
}
