/*
 * Treats a mailer as the view owner and its templates as views, so navigation works both from a
 * mailer class and from its template files. viewsBy first asks whether the containing file is
 * itself a template. Failing that, it asks whether the enclosing method is a mailer method with
 * templates; includePartials is not used. controllerBy likewise prefers a template's owner before
 * resolving the file as a mailer. New templates default to ERB text.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerMethod;
import org.jetbrains.plugins.ruby.rails.model.RailsMailerTemplate;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class NavigateFromMailerProvider extends RailsNavigateFromProvider {
  @NotNull
  @Override
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location,
                                               final boolean includePartials) {
    // Checked before the method lookup, so inside a template file only that template is offered.
    final RailsMailerTemplate template = RailsMailerTemplate.fromFile(location.getContainingFile());
    if (template != null) {
      return Collections.singletonList(template);
    }

    final RMethod rMethod = PsiTreeUtil.getParentOfType(location, RMethod.class, false);
    if (rMethod != null) {
      final RailsMailerMethod action = RailsMailerMethod.fromMethod(rMethod);
      if (action != null) {
        // A method that is not a mailer method falls through to the empty list.
        return action.getTemplates();
      }
    }
    return Collections.emptyList();
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull final PsiFile psiFile) {
    final RailsMailerTemplate template = RailsMailerTemplate.fromFile(psiFile);
    if (template != null) {
      return template.getViewOwner();
    }
    // From a mailer source file, the mailer found in the file's module becomes the owner.
    return RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(psiFile), psiFile.getVirtualFile());
  }

  @Override
  public String viewsFolderUrlBy(@NotNull final PsiElement location) {
    // The mailer is resolved from the containing file, not from the class around the caret.
    final RailsMailer mailer = RailsMailer.fromFile(ModuleUtilCore.findModuleForPsiElement(location),
                                                    location.getContainingFile().getVirtualFile());
    final VirtualFile folder = mailer != null ? mailer.getTemplatesFolder() : null;
    // Null when the file is not a mailer or the mailer has no templates folder.
    return folder != null ? folder.getUrl() : null;
  }

  @Override
  public String getDefaultViewExtension() {
    return ".text.erb";
  }
}
