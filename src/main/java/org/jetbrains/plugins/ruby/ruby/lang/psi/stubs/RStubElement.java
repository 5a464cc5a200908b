package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

/**
 * @noinspection WeakerAccess
 */
public interface RStubElement<T extends PsiElement> extends StubElement<T> {
}
