// Stand-in for the host platform's com.intellij.ide.fileTemplates.CreateFromTemplateActionReplacer.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.actionSystem.AnAction;

/** Gives its own "new file" action for a template, or null to keep the host's. */
public interface CreateFromTemplateActionReplacer {
  AnAction replaceCreateFromFileTemplateAction(FileTemplate template);
}
