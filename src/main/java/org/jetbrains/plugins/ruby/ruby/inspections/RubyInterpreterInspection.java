/*
 * Inspection that warns on a Ruby file when its module has no Ruby interpreter, or has an SDK that
 * is not a RubySdkType or whose path fails the type's check. The visitor checks each RFile it is
 * given. Both warnings offer a fix that opens the Ruby project settings instead of editing code.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.support.UIUtil;

public final class RubyInterpreterInspection extends RubyInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new Visitor(holder);
  }

  private static final class Visitor extends RubyInspectionVisitor {

    Visitor(@NotNull final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRFile(final RFile rFile) {
      super.visitRFile(rFile);
      // Checked only when assertions are enabled; without them the inspection runs anywhere.
      assert PlatformUtils.isRubyMine() : "must not be executed outside of RubyMine";
      final Module module = ModuleUtilCore.findModuleForPsiElement(rFile);
      // In a template view, the tree in the view's base language is skipped; plain Ruby files and
      // other trees go on to the check.
      if (rFile.getViewProvider() instanceof TemplateLanguageFileViewProvider && rFile.getLanguage() == rFile.getViewProvider().getBaseLanguage()) {
        return;
      }

      // Files that belong to no module are not checked.
      if (module != null) {
        final Sdk moduleSdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        if (moduleSdk == null) {
          // This single-element registerProblem overload ignores zero-length elements, so an empty
          // file gets no warning.
          registerProblem(rFile, RBundle.message("inspection.invalid.interpreter.not.configured"), new ConfigureInterpreterFix());
        }
        else {
          final SdkTypeId sdkType = moduleSdk.getSdkType();
          // Reported when the SDK is of another type, or when it is a RubySdkType whose
          // sdkHasValidPath check fails.
          if (!(sdkType instanceof RubySdkType) || !((RubySdkType)sdkType).sdkHasValidPath(moduleSdk)) {
            registerProblem(rFile, RBundle.message("inspection.invalid.interpreter.configured"), new ConfigureInterpreterFix());
          }
        }
      }
    }
  }


  private static final class ConfigureInterpreterFix implements LocalQuickFix {

    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.invalid.interpreter.quick.fix.name");
    }

    @Override
    public boolean startInWriteAction() {
      // The fix only opens the settings and changes no document, so it runs outside a write
      // action.
      return false;
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      UIUtil.openRubyProjectSettings(project);
    }
  }
}
