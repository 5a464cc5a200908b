/*
 * Reports a Java class brought into Ruby code by an "import" call or a require call whose single
 * argument resolves to a non-public class. It runs at error level and is enabled by default. The
 * visitor sends require calls, and calls whose command text is exactly "import", through one
 * check. That check resolves the argument and tests the class's access level. The quick fix holds
 * a smart pointer to the class and adds the public modifier inside a write action after making the
 * file writable.
 */
package org.jetbrains.plugins.ruby.jruby.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class JRubyPublicClassInspection extends RubyInspection {

  @NonNls
  private static final String SHORT_NAME = "JRubyPublicClassInspection";

  @Override
  @NotNull
  @Nls
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.jruby.name");
  }

  @NotNull
  @Nls
  public String getDisplayName() {
    return RBundle.message("inspection.imported.class.should.be.public.name");
  }

  @Override
  @NotNull
  @NonNls
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // Lets a cancelled inspection pass stop before a visitor is created, by throwing the
    // platform's cancellation exception.
    ProgressManager.checkCanceled();
    return new JRubyPublicClassVisitor(holder);
  }

  @Override
  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  private static class JRubyPublicClassVisitor extends RubyInspectionVisitor {
    /**
     * Compared with the call command's full text, so only an exact, case-sensitive "import" counts
     * as an import call.
     */
    public static final String IMPORT_KEYWORD = "import";

    JRubyPublicClassVisitor(@NotNull final ProblemsHolder holder) {
      super(holder);
    }

    private static boolean isImportCall(@NotNull final RCall rCall) {
      final PsiElement psiCommand = rCall.getPsiCommand();
      if (psiCommand.getText().equals(IMPORT_KEYWORD)) {
        return true;
      }
      return false;
    }

    @Override
    public void visitRequireCall(@NotNull final RCall rCall) {
      processImportOrRequireCall(rCall);
    }

    /**
     * Every call passes through here, and all but "import" calls are dropped. Require calls reach
     * the same check through visitRequireCall instead.
     */
    @Override
    public void visitRCall(@NotNull final RCall rCall) {
      if (!isImportCall(rCall)) {
        return;
      }

      processImportOrRequireCall(rCall);
    }

    private void processImportOrRequireCall(@NotNull final RCall rCall) {
      // A call with no arguments or with several, such as import 'a', 'b', is not checked at all.
      if (rCall.getArguments().size() != 1) {
        return;
      }

      final RPsiElement fqnClassElement = rCall.getArguments().get(0);
      // Arguments that carry no reference, or that resolve to something other than a class,
      // produce no problem.
      final PsiReference reference = fqnClassElement.getReference();
      if (reference == null) {
        return;
      }

      final PsiElement resolve = reference.resolve();
      if (resolve == null || !(resolve instanceof PsiClass)) {
        return;
      }

      final PsiClass importedClass = (PsiClass)resolve;
      final PsiModifierList classModifiers = importedClass.getModifierList();
      // A null modifier list counts as not public. Otherwise the access level that PsiUtil derives
      // is tested against the public level, so protected, package-private and private classes all
      // fail.
      final boolean isPublic = classModifiers != null && (PsiUtil.ACCESS_LEVEL_PUBLIC & PsiUtil.getAccessLevel(classModifiers)) > 0;

      if (!isPublic) {
        // The problem is placed on the argument element rather than the whole call, and the fix is
        // given the resolved class so it can edit the Java source.
        registerProblem(fqnClassElement, RBundle.message("inspection.imported.class.should.be.public.message"),
                        new JRubyPublicClassFix(importedClass));
      }
    }
  }

  private static class JRubyPublicClassFix implements LocalQuickFix {
    /**
     * A smart pointer follows the class through PSI changes made between the inspection run and
     * the fix. getElement returns null if the class can no longer be found.
     */
    private final SmartPsiElementPointer<PsiClass> myClassPointer;

    JRubyPublicClassFix(@NotNull final PsiClass aClass) {
      myClassPointer = SmartPointerManager.createPointer(aClass);
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.imported.class.should.be.public.fix.name");
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.group.jruby.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      final PsiClass aClass = myClassPointer.getElement();
      // When the class is gone or has no containing file, the fix logs a warning and leaves
      // everything unchanged.
      if(aClass == null || aClass.getContainingFile() == null){
        Logger.getInstance(JRubyPublicClassFix.class).warn("SmartPointer did not survive :(");
        return;
      }

      // Stops without changes when the file containing the class cannot be made writable.
      if (!FileModificationService.getInstance().prepareFileForWrite(aClass.getContainingFile())) {
        return;
      }
      CommonRefactoringUtil.checkReadOnlyStatus(project, aClass);
      // Modifier changes are PSI writes and so must run inside a write action. A class with no
      // modifier list is left untouched.
      ApplicationManager.getApplication().runWriteAction(
        () -> {
          final PsiModifierList modifierList = aClass.getModifierList();
          if (modifierList != null) {
            modifierList.setModifierProperty(PsiModifier.PUBLIC, true);
          }
        }
      );

    }
  }
}
