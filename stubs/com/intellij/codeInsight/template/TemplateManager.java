// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateManager.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Creates templates and expands them at an editor's caret. */
public abstract class TemplateManager {
  public static TemplateManager getInstance(Project project) {
    return project.getService(TemplateManagerImpl.class);
  }

  public abstract Template createTemplate(String key, String group);

  public abstract Template createTemplate(String key, String group, String text);

  public abstract void startTemplate(Editor editor, Template template);

  public abstract void startTemplate(Editor editor, Template template, TemplateEditingListener listener);
}
