// Stand-in for the host platform's com.intellij.psi.stubs.IStubElementType.
package com.intellij.psi.stubs;

public class IStubElementType {
}
