// Stand-in for the host platform's com.intellij.psi.StubBasedPsiElement.
package com.intellij.psi;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

/** A PSI element that may have a stub. */
public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  IStubElementType getElementType();

  Stub getStub();
}
