/*
 * Path segment reference for a require-relative argument that hands completion variants to the
 * wrapping RFileReference for every segment. It also hands over resolution and renaming, but only
 * for the segment whose end matches the wrapper's end; earlier segments keep the standard
 * FileReference behaviour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFileReference;

public class RequireRelativeFileReference extends FileReference {

  /**
   * Reference covering the whole path; its range is compared with this segment's range to find the
   * last segment.
   */
  private final RFileReference myReference;

  public RequireRelativeFileReference(@NotNull RFileReferenceSet set, @NotNull RFileReference reference, TextRange range, int index, String text) {
    super(set, range, index, text);
    myReference = reference;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    return myReference.getVariants();
  }

  public RFileReference getRFileReference() {
    return myReference;
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // Only the final segment resolves through the wrapper; earlier directory segments resolve as
    // ordinary file references.
    return isLastPathElementReference() ? myReference.multiResolve(incompleteCode) : super.multiResolve(incompleteCode);
  }

  @Override
  protected PsiElement rename(String newName) throws IncorrectOperationException {
    if (isLastPathElementReference()) {
      // Drops as many leading characters as the segment starts after the whole reference, e.g.
      // starts 5 and 1 keep newName from index 4, before the wrapper renames.
      newName = newName.substring(getRangeInElement().getStartOffset() - myReference.getRangeInElement().getStartOffset());
      return myReference.handleElementRename(newName);
    }
    return super.rename(newName);
  }

  private boolean isLastPathElementReference() {
    // The segment is last when both ranges end at the same offset.
    return getRangeInElement().getEndOffset() == myReference.getRangeInElement().getEndOffset();
  }
}
