// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateState.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

/** A template being filled in an editor, with its listeners. */
public class TemplateState {
  private final Template myTemplate;
  private final List<TemplateEditingListener> myListeners = new ArrayList<>();
  private boolean myFinished;
  private final java.util.Map<String, TextRange> myVariableRanges = new java.util.HashMap<>();

  public TemplateState(Template template) {
    myTemplate = template;
  }

  public Template getTemplate() {
    return myTemplate;
  }

  public void addTemplateStateListener(TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  public boolean isFinished() {
    return myFinished;
  }

  /** The person moves from one variable to the next (from -1: the template has just gone in). */
  public void fireCurrentVariableChanged(int oldIndex, int newIndex) {
    for (TemplateEditingListener listener : new ArrayList<>(myListeners)) listener.currentVariableChanged(this, myTemplate, oldIndex, newIndex);
  }

  public void finish(boolean brokenOff) {
    if (myFinished) return;
    for (TemplateEditingListener listener : new ArrayList<>(myListeners)) listener.beforeTemplateFinished(this, myTemplate);
    myFinished = true;
    for (TemplateEditingListener listener : new ArrayList<>(myListeners)) listener.templateFinished(myTemplate, brokenOff);
  }

  public void cancel() {
    if (myFinished) return;
    myFinished = true;
    for (TemplateEditingListener listener : new ArrayList<>(myListeners)) listener.templateCancelled(myTemplate);
  }

  /** Where the variable's text is in the document, as last set by the expansion; null when unknown. */
  public TextRange getVariableRange(String variableName) {
    return myVariableRanges.get(variableName);
  }

  /**
   * Kept as given and not moved by later edits, such as the reformat after expansion; the
   * platform's ranges follow the document.
   */
  public void setVariableRange(String variableName, TextRange range) {
    myVariableRanges.put(variableName, range);
  }
}
