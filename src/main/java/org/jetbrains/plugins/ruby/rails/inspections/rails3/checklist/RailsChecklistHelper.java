/*
 * Stateless static predicates for the checklist inspections. They tell whether a dot call is a
 * finder on a model and whether code sits in a view, partial or helper file. isCallModelMethod
 * resolves the receiver and takes a type from an instance variable's assignment, a class or an
 * identifier. It accepts the call only when that type is an ActiveRecordType. isModelFindMethod
 * adds a name test that takes find-prefixed commands but not find_or_create ones.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RailsChecklistHelper {

  public static final String FIND_METHOD_PREFIX = "find";
  /**
   * Names with this prefix are excluded even though they also start with "find".
   */
  private static final String FIND_OR_CREATE_METHOD_PREFIX = "find_or_create";

  /**
   * Private, so the class is used only through its static methods.
   */
  private RailsChecklistHelper() {
  }

  public static boolean isCallModelMethod(@NotNull RDotReference dotReference) {
    final RPsiElement receiver = dotReference.getReceiver();
    if (receiver == null) {
      return false;
    }
    final PsiReference reference = receiver.getReference();
    if (reference == null) {
      return false;
    }
    // Stays null when resolution fails or the target is some other kind of element, which makes
    // the result false.
    RType type = null;
    final PsiElement resolvedReference = reference.resolve();
    if (resolvedReference != null) {
      if (resolvedReference instanceof RInstanceVariable) {
        final RInstanceVariable variable = (RInstanceVariable)resolvedReference;
        // The type comes from the assignment whose left-hand side is the resolved variable; with
        // no such assignment, the type stays null.
        final RAssignmentExpression assignment = RAssignmentExpressionNavigator.getAssignmentByLeftPart(variable);
        if (assignment != null) {
          type = assignment.getType();
        }
      }
      else if (resolvedReference instanceof RClass) {
        final RClass rClass = (RClass) resolvedReference;
        type = RTypeUtil.getTypeByClass(rClass);
      }
      else if (resolvedReference instanceof RIdentifierImpl) {
        final RIdentifierImpl identifier = (RIdentifierImpl)resolvedReference;
        type = identifier.getType();
      }

      if (type instanceof ActiveRecordType) {
        return true;
      }
    }
    return false;
  }

  private static boolean isFindMethod(@NotNull RDotReference dotReference) {
    final String command = dotReference.getCommand();
    return command != null && isFind(command);
  }

  private static boolean isFind(String name) {
    // Traced: "find_all" and "find_or_initialize_by" give true, "finder" also gives true, and
    // "find_or_create_by_name" gives false.
    return name != null &&
           name.startsWith(FIND_METHOD_PREFIX) &&
           !name.startsWith(FIND_OR_CREATE_METHOD_PREFIX);
  }

  /**
   * The receiver check runs first and the name test only when it passes, so a name alone never
   * qualifies a call.
   */
  public static boolean isModelFindMethod(@NotNull RDotReference dotReference) {
    return isCallModelMethod(dotReference) && isFindMethod(dotReference);
  }

  public static boolean isViewElement(@NotNull RPsiElement rPsiElement) {
    final PsiFile rFile = rPsiElement.getContainingFile();
    final RailsView view = RailsView.fromFile(rFile);
    final RailsPartialView partialView = RailsPartialView.fromFile(rFile);
    // True for either a full view or a partial view file.
    return view != null || partialView != null;
  }

  public static boolean isHelperElement(@NotNull RPsiElement rPsiElement) {
    final PsiFile file = rPsiElement.getContainingFile();
    final RailsHelper helper = RailsHelper.fromFile(file);
    return helper != null;
  }

}
