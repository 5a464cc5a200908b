// Stand-in for the host platform's com.intellij.ide.util.treeView.TreeAnchorizer.
package com.intellij.ide.util.treeView;

/** Turns a tree node's element into an anchor that the node keeps, and back. The stand-in keeps the element itself. */
public class TreeAnchorizer {
  private static final TreeAnchorizer ourInstance = new TreeAnchorizer();

  public static TreeAnchorizer getService() {
    return ourInstance;
  }

  public Object createAnchor(Object element) {
    return element;
  }

  public Object retrieveElement(Object anchor) {
    return anchor;
  }
}
