// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateEditingListener.
package com.intellij.codeInsight.template;

/** Hears when a started template is finished or cancelled. */
public interface TemplateEditingListener {
  void templateFinished(Template template, boolean brokenOff);

  void templateCancelled(Template template);
}
