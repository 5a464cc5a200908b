/*
 * Base visitor for Ruby inspections that turns its findings into problems in a shared
 * ProblemsHolder. Subclasses call the register*Error helpers. These build the message through the
 * owning RubyBaseInspection, may ask it for one quick fix, and anchor the problem on a name
 * element where there is one. The registerProblem overloads take a ready message instead, and skip
 * null or zero-length elements. The holder and the inspection are set by a constructor or a
 * setter, and each must be present before any helper that uses it runs. myOnTheFly only decides
 * whether quick fixes are built; the overloads that build descriptors read the on-the-fly flag
 * from the holder instead.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.HintAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.InspectionManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubySystemCallVisitor;

public class RubyInspectionVisitor extends RubySystemCallVisitor {
  /**
   * Receives every problem this visitor reports; it stays null after the no-argument constructor
   * until setProblemsHolder is called.
   */
  protected ProblemsHolder myHolder;
  /**
   * Read only by createFixes; the default false treats the run as batch.
   */
  protected boolean myOnTheFly = false;

  /**
   * Who've build this inspection (assigned after creation)
   */
  private RubyBaseInspection inspection = null;

  public RubyInspectionVisitor() {
  }

  public RubyInspectionVisitor(@NotNull ProblemsHolder holder) {
    myHolder = holder;
  }

  public RubyInspectionVisitor(@NotNull ProblemsHolder holder, boolean onTheFly) {
    myHolder = holder;
    myOnTheFly = onTheFly;
  }

  /**
   * Must be called before any register*Error helper, since those helpers and createFixes call the
   * inspection without a null check.
   */
  public void setInspection(RubyBaseInspection inspection) {
    this.inspection = inspection;
  }

  public void setOnTheFly(boolean b) {
    myOnTheFly = b;
  }

  /**
   * All register*Error helpers follow this pattern: a null element is ignored, the inspection
   * formats args into the message, and the whole element is highlighted.
   */
  protected void registerVariableError(RIdentifier variable, final Object... args) {
    if (variable == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(variable);
    String description = inspection.buildErrorString(args);
    registerError(variable, description, fix);
  }

  protected void registerGlobalVariableError(RGlobalVariable variable, final Object... args) {
    if (variable == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(variable);
    String description = inspection.buildErrorString(args);
    registerError(variable, description, fix);
  }

  protected void registerConstantError(RConstant constant, final Object... args) {
    if (constant == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(constant);
    String description = inspection.buildErrorString(args);
    registerError(constant, description, fix);
  }

  protected void registerFieldError(RField variable, final Object... args) {
    if (variable == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(variable);
    String description = inspection.buildErrorString(args);
    registerError(variable, description, fix);
  }

  protected void registerMethodError(RMethod method, final Object... args) {
    if (method == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(method);
    String description = inspection.buildErrorString(args);
    // The problem is anchored on the method's name, so only the name is highlighted; a method with
    // no name element yields no problem, even though its fix was already built.
    final RName nameElement = method.getMethodName();
    if (nameElement == null) {
      return;
    }
    registerError(nameElement, description, fix);
  }

  protected void registerContainerError(RContainer container, final Object... args) {
    if (container == null) {
      return;
    }
    LocalQuickFix[] fix = createFixes(container);
    String description = inspection.buildErrorString(args);
    PsiElement nameElement;
    // Classes and modules are reported on their name element, and any other container is
    // highlighted as a whole.
    if (container instanceof RClass) {
      nameElement = ((RClass)container).getClassName();
    } else if (container instanceof RModule) {
      nameElement = ((RModule)container).getModuleName();
    } else {
      nameElement = container;
    }
    if (nameElement == null) {
      return;
    }
    registerError(nameElement, description, fix);
  }

  /**
   * Unlike the registerProblem overloads, this does not skip zero-length elements;
   * GENERIC_ERROR_OR_WARNING leaves the severity to the inspection profile.
   */
  private void registerError(@NotNull PsiElement location, String description, LocalQuickFix[] fixes) {
    myHolder.registerProblem(location,
        description,
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
        fixes);
  }

  /**
   * Returns null rather than an empty array when there is no fix, and otherwise a one-element
   * array. There is no fix in a batch run when the inspection wants fixes only on the fly, or when
   * buildFix returns null.
   */
  @Nullable
  private LocalQuickFix[] createFixes(PsiElement location) {
    if (!myOnTheFly && inspection.buildQuickFixesOnlyForOnTheFlyErrors()) {
      return null;
    }
    LocalQuickFix fix = inspection.buildFix(location);
    if (fix == null) {
      return null;
    }
    return new LocalQuickFix[] { fix };
  }

  protected void registerProblem(final PsiElement element, final String message) {
    // Zero-length elements are skipped, as in the other single-element overloads.
    if (element == null || element.getTextLength() == 0) {
      return;
    }
    myHolder.registerProblem(element, message);
  }

  protected final void registerProblem(@Nullable final PsiElement firstElement,
                                       @Nullable final PsiElement lastElement,
                                       @NotNull final String message,
                                       @NotNull final ProblemHighlightType type,
                                       @NotNull final LocalQuickFix... fixes) {
    if (firstElement == null || lastElement == null) {
      return;
    }
    // Highlights the range from firstElement to lastElement; the on-the-fly flag given to the
    // descriptor comes from the holder, not from myOnTheFly.
    final Project project = firstElement.getProject();
    final InspectionManager manager = InspectionManager.getInstance(project);
    final ProblemDescriptor problem =
        manager.createProblemDescriptor(firstElement, lastElement, message, type, myHolder.isOnTheFly(), fixes);
    myHolder.registerProblem(problem);
  }

  /**
   * Creates problem descriptor and adds it to list
   *
   * @param element    problem place
   * @param message    description
   * @param quickFixes for problem
   */
  public final void registerProblem(@Nullable final PsiElement element,
                                    @NotNull final String message,
                                    @NotNull final LocalQuickFix... quickFixes) {
    if (element == null || element.getTextLength() == 0) {
      return;
    }
    myHolder.registerProblem(element, message, quickFixes);
  }

  protected final void registerProblem(final PsiElement element,
                                       final String message,
                                       final ProblemHighlightType type,
                                       @Nullable final HintAction action) {
    if (element == null || element.getTextLength() == 0) {
      return;
    }
    // The extended manager is needed for the overload that attaches a HintAction; no quick fixes
    // are offered alongside it.
    InspectionManagerEx manager = (InspectionManagerEx)myHolder.getManager();
    myHolder.registerProblem(
        manager.createProblemDescriptor(element, message, type, action, myHolder.isOnTheFly(), LocalQuickFix.EMPTY_ARRAY));
  }

  public final void registerProblem(final PsiElement element,
                                    final String message,
                                    final ProblemHighlightType type,
                                    @NotNull final LocalQuickFix... quickFixes) {
    if (element == null || element.getTextLength() == 0) {
      return;
    }
    myHolder.registerProblem(element, message, type, quickFixes);
  }

  /**
   * Required to set when created for external inspection work.
   *
   * @param problemsHolder ProblemsHolder to fill results of highlighting
   */
  public void setProblemsHolder(ProblemsHolder problemsHolder) {
    // Pairs with the no-argument constructor, which leaves the holder unset.
    myHolder = problemsHolder;
  }
}
