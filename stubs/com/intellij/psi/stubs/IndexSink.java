// Stand-in for the host platform's com.intellij.psi.stubs.IndexSink.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

/** Takes the keys under which a stub's element is indexed. */
public interface IndexSink {
  <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
