// Stand-in for the host platform's com.intellij.psi.stubs.StringStubIndexExtension.
package com.intellij.psi.stubs;

public class StringStubIndexExtension<T> {
}
