package org.jetbrains.plugins.ruby.gem.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node shown with a radio button. Unlike a check box node, the tree does not flip it on a
 * click: {@link RadioButtonTreeHelper} checks it and tells the listeners, which uncheck its
 * siblings.
 */
public class RadioButtonNode extends DefaultMutableTreeNode {
  private boolean myChecked;

  public boolean isChecked() {
    return myChecked;
  }

  /**
   * This notifies nobody. Use RadioButtonTreeHelper.setNodeState so the listeners hear of the
   * change.
   */
  public void setChecked(boolean checked) {
    myChecked = checked;
  }
}
