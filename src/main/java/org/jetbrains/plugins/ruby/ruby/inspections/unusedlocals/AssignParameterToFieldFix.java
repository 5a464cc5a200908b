/*
 * Quick fix for a method parameter that inserts `@name = name` as the first statement of the
 * enclosing method body. The display name is built once, from the identifier text, when the fix is
 * created. When applied, the new assignment is parsed from text and added before the method's
 * existing statements.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class AssignParameterToFieldFix
  implements LocalQuickFix
{
  /**
   * Fixed at construction, so it reflects the identifier text at the moment the fix is created,
   * not when it is applied.
   */
  private final String myName;

  private static final Logger LOG = Logger.getInstance(AssignParameterToFieldFix.class);


  public AssignParameterToFieldFix(RIdentifier id) {
    myName = "Assign parameter '" + id.getText() + "' to field  '@" +
      id.getText() + "'";
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getFamilyName() {
    return "Assign parameter to field";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The cast assumes the problem was registered on an RIdentifier; any other element type throws
    // here.
    RIdentifier id = (RIdentifier)descriptor.getPsiElement();
    // For parameter `x` this parses `@x = x`, using the identifier as parsing context. The
    // assignment is built before the parameter check below, so it is created even when it ends up
    // unused.
    RPsiElement assign = RubyElementFactory.createElementFromText(id, "@" + id.getText() + " = " + id.getText());
    // The assignment is inserted before the existing statements of the enclosing method. A
    // parameter with no enclosing method is skipped silently, and any other identifier is only
    // logged.
    if (id.isMethodParameterDeclaration()) {
      RMethod function = PsiTreeUtil.getParentOfType(id, RMethod.class);
      if (function != null)
        function.getCompoundStatement().addBefore(assign, function.getCompoundStatement().getFirstChild());
    } else {
      LOG.error("Parameter type is not supported for id: " + id.getText());
    }
  }
}
