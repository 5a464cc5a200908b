// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateEditingAdapter.
package com.intellij.codeInsight.template;

/** A template listener that does nothing unless overridden. */
public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void templateFinished(Template template, boolean brokenOff) {
  }

  @Override
  public void templateCancelled(Template template) {
  }
}
