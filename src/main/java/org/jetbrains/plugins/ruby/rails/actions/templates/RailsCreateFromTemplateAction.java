/*
 * Wraps the platform's create-from-template action for Rails view templates. update hides the
 * action in modules without Ruby support. getAttributesDefaults proposes a default file name that
 * matches the template extension. getTargetDirectory sends new files from the Rails project view
 * into the selected controller's views folder.
 */
package org.jetbrains.plugins.ruby.rails.actions.templates;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.actions.AttributesDefaults;
import com.intellij.ide.fileTemplates.actions.CreateFromTemplateAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.projectView.v2.RailsProjectViewPane;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RailsCreateFromTemplateAction extends CreateFromTemplateAction {
  public RailsCreateFromTemplateAction(final FileTemplate template) {
    super(template);
  }

  public void update(@NotNull final AnActionEvent e) {
    super.update(e);
    // Visibility is changed only if super left the action visible; when there is no module, it
    // stays visible.
    if (e.getPresentation().isVisible()) {
      Module module = e.getData(LangDataKeys.MODULE);
      if (module!=null && !RModuleUtil.getInstance().hasRubySupport(module)){
        e.getPresentation().setVisible(false);
      }
    }
  }

  @Nullable
  protected AttributesDefaults getAttributesDefaults(DataContext dataContext) {
    String extension = getTemplate().getExtension();
    // rxml and rjs are tested before the template language lookup, so they keep their own builder
    // and rjs defaults. Any extension that is neither of these nor ERB, SLIM or HAML yields null.
    if (extension.equals("rxml")) {
      return new AttributesDefaults("my_view.xml.builder");
    }
    if (extension.equals("rjs")) {
      return new AttributesDefaults("my_view.js.rjs");
    }
    TemplateIntegrationUtils.TemplateLang templateLang = TemplateIntegrationUtils.getInstance().getTemplateLanguageByExtension(extension);
    if (templateLang != null) {
      switch (templateLang) {
        case ERB:
          return new AttributesDefaults("my_view.html.erb");
        case SLIM:
          return new AttributesDefaults("my_view.html.slim");
        case HAML:
          return new AttributesDefaults("my_view.html.haml");
      }
    }
    return null;
  }

  protected PsiDirectory getTargetDirectory(final DataContext dataContext, final IdeView view) {
    // The redirect applies only when the Rails project view supplies data. A null anywhere in the
    // chain from element, file, controller, views folder to PsiDirectory falls back to the default
    // directory.
    if (RailsProjectViewPane.RAILS_VIEW.getData(dataContext) != null) {
      PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
      if (element != null) {
        PsiFile file = element.getContainingFile();
        if (file != null) {
          RailsController controller = RailsController.fromFile(file);
          if (controller != null) {
            VirtualFile viewsFolder = controller.getViewsFolder();
            if (viewsFolder != null) {
              PsiDirectory directory = file.getManager().findDirectory(viewsFolder);
              if (directory != null) return directory;
            }
          }
        }
      }
    }
    return super.getTargetDirectory(dataContext, view);
  }
}
