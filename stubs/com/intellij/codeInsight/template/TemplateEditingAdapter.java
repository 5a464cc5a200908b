// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateEditingAdapter.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

/** A template listener that does nothing unless overridden. */
public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void beforeTemplateFinished(TemplateState state, Template template) {
  }

  @Override
  public void currentVariableChanged(TemplateState templateState, Template template, int oldIndex, int newIndex) {
  }

  @Override
  public void waitingForInput(Template template) {
  }

  @Override
  public void templateFinished(Template template, boolean brokenOff) {
  }

  @Override
  public void templateCancelled(Template template) {
  }
}
