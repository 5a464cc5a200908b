/*
 * Swaps in RailsCreateFromTemplateAction for Rails templates and returns null for any other
 * template.
 */
package org.jetbrains.plugins.ruby.rails.actions.templates;

import com.intellij.ide.fileTemplates.CreateFromTemplateActionReplacer;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.actionSystem.AnAction;

import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RailsCreateFromTemplateActionReplacer implements CreateFromTemplateActionReplacer {
  public AnAction replaceCreateFromFileTemplateAction(final FileTemplate fileTemplate) {
    if (isRailsTemplate(fileTemplate))
      return new RailsCreateFromTemplateAction(fileTemplate);
    return null;
  }

  /**
   * True for rhtml, rxml and rjs, or for any extension that TemplateIntegrationUtils maps to a
   * template language. RailsCreateFromTemplateHandler shares this test.
   */
  public static boolean isRailsTemplate(final FileTemplate fileTemplate) {
    final String extension = fileTemplate.getExtension();
    return extension.equals("rhtml") || extension.equals("rxml") || extension.equals("rjs")
           || TemplateIntegrationUtils.getInstance().getTemplateLanguageByExtension(extension) != null;
  }

}
