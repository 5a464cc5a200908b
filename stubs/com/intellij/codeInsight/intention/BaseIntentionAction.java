// Stand-in for the host platform's com.intellij.codeInsight.intention.BaseIntentionAction.
package com.intellij.codeInsight.intention;

/** An intention whose text is set by the subclass. */
public abstract class BaseIntentionAction implements IntentionAction {
  private String myText = "";

  @Override
  public String getText() {
    return myText;
  }

  protected void setText(String text) {
    myText = text;
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }

  @Override
  public String toString() {
    return getText();
  }
}
