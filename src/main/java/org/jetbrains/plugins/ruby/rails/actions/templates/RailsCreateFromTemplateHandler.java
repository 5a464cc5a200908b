/*
 * Handles the same templates as the action replacer and keeps names that already end in the ERB
 * extension or ".builder" unchanged.
 */
package org.jetbrains.plugins.ruby.rails.actions.templates;

import com.intellij.ide.fileTemplates.DefaultCreateFromTemplateHandler;
import com.intellij.ide.fileTemplates.FileTemplate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbFileType;

public class RailsCreateFromTemplateHandler extends DefaultCreateFromTemplateHandler {
  public boolean handlesTemplate(@NotNull final FileTemplate template) {
    return RailsCreateFromTemplateActionReplacer.isRailsTemplate(template);
  }

  protected String checkAppendExtension(final String enteredFileName, @NotNull final FileTemplate template) {
    // For example, "my_view.xml.builder" is returned unchanged, while other names are passed to
    // super, which decides whether to append the template extension.
    if (enteredFileName.endsWith("." + ERbFileType.getERBExtension()) || enteredFileName.endsWith(".builder")) {
      return enteredFileName;
    }
    return super.checkAppendExtension(enteredFileName, template);
  }
}
