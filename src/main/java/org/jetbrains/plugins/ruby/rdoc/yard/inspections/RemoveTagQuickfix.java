/*
 * Offers a quick fix that deletes the comment text of a YARD tag. The constructor records the
 * tag's file and text range in a smart pointer, which the IDE keeps aligned with later edits. When
 * applied, the fix turns that range back into comment leaves and deletes them, along with a
 * trailing whitespace sibling, from their shared parent.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiFileRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RemoveTagQuickfix implements LocalQuickFix {
  @NotNull
  private final SmartPsiFileRange myRangePointer;

  public RemoveTagQuickfix(@NotNull PsiElement tagPsiElement) {
    myRangePointer = SmartPointerManager.getInstance(tagPsiElement.getProject())
        .createSmartPsiFileRangePointer(tagPsiElement.getContainingFile(), tagPsiElement.getTextRange());
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("inspection.yard.remove.tag");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiFile file = myRangePointer.getContainingFile();
    final Segment range = myRangePointer.getRange();
    if (file != null && range != null) {
      final PsiElement startComment = file.findElementAt(range.getStartOffset());
      // The range end is exclusive, so the last character sits at end - 1; for a range of 10 to 25
      // the leaves are taken at offsets 10 and 24.
      final PsiElement endComment = file.findElementAt(range.getEndOffset() - 1);
      if (startComment instanceof PsiComment && endComment instanceof PsiComment) {
        // A child range can only be deleted inside one parent, so tags whose start and end fall
        // under different parents are left untouched.
        if (startComment.getParent().isEquivalentTo(endComment.getParent())) {
          PsiElement lastElementToDelete;
          // Taking the following whitespace too means no blank gap is left where the tag was.
          if (endComment.getNextSibling() instanceof PsiWhiteSpace) {
            lastElementToDelete = endComment.getNextSibling();
          } else {
            lastElementToDelete = endComment;
          }
          startComment.getParent().deleteChildRange(startComment, lastElementToDelete);
        }
      }
    }
  }

}
