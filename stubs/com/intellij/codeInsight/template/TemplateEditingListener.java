// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateEditingListener.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

/** Hears when a started template is finished or cancelled. */
public interface TemplateEditingListener {
  void beforeTemplateFinished(TemplateState state, Template template);

  void templateFinished(Template template, boolean brokenOff);

  void templateCancelled(Template template);

  void currentVariableChanged(TemplateState templateState, Template template, int oldIndex, int newIndex);

  void waitingForInput(Template template);
}
