// Stand-in for the host platform's com.intellij.ide.fileTemplates.CreateFromTemplateHandler.
package com.intellij.ide.fileTemplates;

/** Decides how a file is made from a template (such as the file name's extension). */
public interface CreateFromTemplateHandler {
  boolean handlesTemplate(FileTemplate template);
}
