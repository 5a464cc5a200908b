// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.ActionPresentationData.
package com.intellij.ide.util.treeView.smartTree;

import javax.swing.Icon;

/** A fixed text, description and icon of a tree action. */
public class ActionPresentationData implements ActionPresentation {
  private final String myText;
  private final String myDescription;
  private final Icon myIcon;

  public ActionPresentationData(String text, String description, Icon icon) {
    myText = text;
    myDescription = description;
    myIcon = icon;
  }

  @Override
  public String getText() { return myText; }

  @Override
  public String getDescription() { return myDescription; }

  @Override
  public Icon getIcon() { return myIcon; }
}
