// Stand-in for the host platform's com.intellij.psi.stubs.NamedStub.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiNamedElement;

/** The stub of a named element. */
public interface NamedStub<T extends PsiNamedElement> extends StubElement<T> {
  String getName();
}
