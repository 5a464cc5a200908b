// Stand-in for the host platform's com.intellij.openapi.actionSystem.Separator.
package com.intellij.openapi.actionSystem;

/** A line between the actions of a group, with an optional caption. */
public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  private final String myText;

  public Separator() {
    this(null);
  }

  public Separator(String text) {
    myText = text;
  }

  public static Separator getInstance() {
    return ourInstance;
  }

  public static Separator create(String text) {
    return text == null ? ourInstance : new Separator(text);
  }

  public String getText() {
    return myText;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  @Override
  public String toString() {
    return "Separator" + (myText == null ? "" : " " + myText);
  }
}
