// Stand-in for the host platform's com.intellij.psi.codeStyle.CustomCodeStyleSettings.
package com.intellij.psi.codeStyle;

/** A plug-in's own code style options, kept in the code style settings. */
public abstract class CustomCodeStyleSettings implements Cloneable {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public String getTagName() {
    return myTagName;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
