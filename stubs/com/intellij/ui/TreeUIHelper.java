// Stand-in for the host platform's com.intellij.ui.TreeUIHelper.
package com.intellij.ui;

import javax.swing.JTree;

/** Adds the host's helpers to a tree: speed search and tooltips for cut-off rows. */
public class TreeUIHelper {
  private static final TreeUIHelper ourInstance = new TreeUIHelper();

  public static TreeUIHelper getInstance() {
    return ourInstance;
  }

  /** Shows each row's text as its tooltip. */
  public void installToolTipHandler(JTree tree) {
    // Only registers; no tooltips for cut-off rows.
    javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
  }
}
