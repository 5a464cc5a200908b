// Stand-in for the host platform's com.intellij.psi.stubs.PsiFileStub.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;

/** The root stub of a file. */
public interface PsiFileStub<T extends PsiFile> extends StubElement<T> {
}
