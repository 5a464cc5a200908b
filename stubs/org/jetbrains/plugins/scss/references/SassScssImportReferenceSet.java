// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssImportReferenceSet.
package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

/** The path of an @import: segments resolved to folders, the last one to a stylesheet or a partial ("_name"). */
public class SassScssImportReferenceSet extends FileReferenceSet {
  private final FileType[] mySuitableFileTypes;

  public SassScssImportReferenceSet(PsiElement element, String referenceText, TextRange textRange, FileType... suitableFileTypes) {
    super(referenceText, element, textRange.getStartOffset(), null, true);
    mySuitableFileTypes = suitableFileTypes;
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new SassScssImportReference(this, range, index, text);
  }
}
