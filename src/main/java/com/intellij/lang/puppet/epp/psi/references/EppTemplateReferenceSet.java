/*
 * Splits an element's text into a chain of EppTemplateReference segments. It returns no default
 * contexts, so the first segment resolves only through module-name lookup and never relative to
 * the containing file.
 */
package com.intellij.lang.puppet.epp.psi.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class EppTemplateReferenceSet extends FileReferenceSet {
  public EppTemplateReferenceSet(@NotNull PsiElement element) {
    super(element);
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new EppTemplateReference(this, range, index, text);
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    return Collections.emptyList();
  }
}
