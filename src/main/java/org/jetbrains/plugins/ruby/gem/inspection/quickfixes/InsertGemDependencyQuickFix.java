/*
 * Quick fix that adds a new gem call, `gem 'name'` with an optional `, 'requirement'`, next to the
 * call the problem was reported on. getName picks one of two messages depending on whether a
 * version requirement is present. applyFix builds the Ruby text and parses it into a PSI element.
 * It then inserts a newline and that element right after the reported call, or at the end of the
 * enclosing compound statement.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class InsertGemDependencyQuickFix implements LocalQuickFix {
  private final String myNewGemName;
  /**
   * Null means the inserted call carries only the gem name, and getName uses the name-only
   * message.
   */
  @Nullable
  private final String myNewGemVersionRequirement;

  public InsertGemDependencyQuickFix(@NotNull String newGemName, @Nullable String newGemVersionRequirement) {
    myNewGemName = newGemName;
    myNewGemVersionRequirement = newGemVersionRequirement;
  }

  @NotNull
  @Override
  public String getName() {
    if (myNewGemVersionRequirement == null) {
      return RBundle.message("gems.inspection.gem.quick.fix.add.name", myNewGemName);
    }
    return RBundle.message("gems.inspection.gem.quick.fix.add.name.and.version", myNewGemName, myNewGemVersionRequirement);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("gems.gems");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The descriptor's element must be a call; the cast fails for any other element type.
    RCall element = (RCall)descriptor.getPsiElement();
    StringBuilder buff = new StringBuilder();
    // Example: name rails with requirement "~> 4.0" gives gem 'rails', '~> 4.0'; with a null
    // requirement it gives gem 'rails'.
    buff.append("gem '").append(myNewGemName).append("'");
    if (myNewGemVersionRequirement != null) {
      buff.append(", '").append(myNewGemVersionRequirement).append("'");
    }

    RPsiElement newGemNameElement = RubyElementFactory.createElementFromText(element, buff.toString());
    // If the text does not parse into an element, the file is left unchanged.
    if (newGemNameElement == null) {
      return;
    }

    final RCompoundStatement parentCmpSt = PsiTreeUtil.getParentOfType(element, RCompoundStatement.class);
    if (parentCmpSt == null) {
      return;
    }

    final PsiElement callParent = element.getParent();
    // Placing the new call directly after the reported one needs both conditions: the call is a
    // direct child of the compound statement and has a next sibling. Inserting the newline and
    // then the element before that sibling gives the order call, newline, new call, next
    // statement. Otherwise control falls through to the append below.
    if (callParent == parentCmpSt) { // Gem call located in cmp.st
      final PsiElement nextStatement = element.getNextSibling();
      if (nextStatement != null) {
        RubyPsiUtil.addBeforeInParent(nextStatement, RubyElementFactory.createNewLine(element));
        RubyPsiUtil.addBeforeInParent(nextStatement, newGemNameElement);
        return;
      }
    }

    // Fallback for a call nested deeper or a call that ends the statement list; the newline goes
    // first so the new call starts on its own line.
    RubyPsiUtil.addToEnd(parentCmpSt, RubyElementFactory.createNewLine(element));
    RubyPsiUtil.addToEnd(parentCmpSt, newGemNameElement);
  }
}
