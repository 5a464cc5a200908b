// Stand-in for the host platform's com.intellij.ui.TreeSpeedSearch.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Speed search over a tree's visible rows, matching each row's text. */
public class TreeSpeedSearch extends SpeedSearchBase<JTree> {
  private final Convertor<? super TreePath, String> myToStringConvertor;
  private final boolean myCanExpand;

  public TreeSpeedSearch(JTree tree) {
    this(tree, null, false);
  }

  public TreeSpeedSearch(JTree tree, Convertor<? super TreePath, String> toStringConvertor, boolean canExpand) {
    super(tree);
    myToStringConvertor = toStringConvertor;
    myCanExpand = canExpand;
  }

  @Override
  protected int getSelectedIndex() {
    int[] rows = myComponent.getSelectionRows();
    return rows == null || rows.length == 0 ? -1 : rows[0];
  }

  @Override
  protected Object[] getAllElements() {
    // Only visible rows, even with canExpand, which in the platform also searches collapsed nodes.
    TreePath[] paths = new TreePath[myComponent.getRowCount()];
    for (int i = 0; i < paths.length; i++) paths[i] = myComponent.getPathForRow(i);
    return paths;
  }

  /** The row's text, by the caller's converter or else the last path component's text. */
  @Override
  protected String getElementText(Object element) {
    if (!(element instanceof TreePath path)) return String.valueOf(element);
    return myToStringConvertor != null ? myToStringConvertor.convert(path) : String.valueOf(path.getLastPathComponent());
  }

  @Override
  protected void selectElement(Object element, String selectedText) {
    if (element instanceof TreePath path) {
      myComponent.setSelectionPath(path);
      myComponent.scrollPathToVisible(path);
    }
  }
}
