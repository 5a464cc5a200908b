// Stand-in for the host platform's com.intellij.psi.stubs.PsiFileStubImpl.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;

/** The root of a file's stub tree: its PSI is the file. */
public class PsiFileStubImpl<T extends PsiFile> extends StubBase<T> implements PsiFileStub<T> {
  public PsiFileStubImpl(T file) {
    super(null, null);
    setPsi(file);
  }
}
