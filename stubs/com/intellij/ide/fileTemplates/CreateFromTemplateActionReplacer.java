// Stand-in for the host platform's com.intellij.ide.fileTemplates.CreateFromTemplateActionReplacer.
package com.intellij.ide.fileTemplates;

public interface CreateFromTemplateActionReplacer {
}
