// Stand-in for the host platform's com.intellij.ide.structureView.TreeBasedStructureViewBuilder.
package com.intellij.ide.structureView;

import com.intellij.ide.structureView.newStructureView.TreeActionsOwner;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Builds a structure view as a plain Swing tree over the model's nodes. */
public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel(Editor editor);

  public boolean isRootNodeShown() {
    return true;
  }

  @Override
  public StructureView createStructureView(FileEditor fileEditor, Project project) {
    // The model always gets a null editor here, unlike the platform, which passes the editor of a
    // text file editor.
    return new TreeStructureView(fileEditor, createStructureViewModel(null), isRootNodeShown());
  }

  /** The tree of a model, rebuilt when a tree action is switched; filters and node providers apply when active. */
  static final class TreeStructureView implements StructureView, TreeActionsOwner {
    private static final int MAX_DEPTH = 64;

    private final FileEditor myFileEditor;
    private final StructureViewModel myModel;
    private final Set<String> myActiveActions = new HashSet<>();
    private final JTree myTree = new JTree(new DefaultMutableTreeNode());
    private final JScrollPane myComponent = new JScrollPane(myTree);

    TreeStructureView(FileEditor fileEditor, StructureViewModel model, boolean rootShown) {
      myFileEditor = fileEditor;
      myModel = model;
      myTree.setRootVisible(rootShown);
      rebuild();
    }

    @Override
    public void setActionActive(String name, boolean state) {
      if (state) myActiveActions.add(name);
      else myActiveActions.remove(name);
      rebuild();
    }

    @Override
    public boolean isActionActive(String name) {
      return myActiveActions.contains(name);
    }

    /**
     * Groupers from the model are never applied in this stub, though the platform view groups
     * nodes by its active groupers.
     */
    private void rebuild() {
      StructureViewTreeElement root = myModel.getRoot();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(root);
      if (root != null) addChildren(node, root, 0);
      myTree.setModel(new javax.swing.tree.DefaultTreeModel(node));
    }

    @SuppressWarnings("unchecked")
    private void addChildren(DefaultMutableTreeNode node, TreeElement element, int depth) {
      // The depth cap is a stub guard: nodes deeper than this are shown without children.
      if (depth > MAX_DEPTH) return;
      if (element instanceof StructureViewTreeElement structureElement && myModel instanceof StructureViewModel.ElementInfoProvider info
          && info.isAlwaysLeaf(structureElement)) {
        return;
      }
      List<TreeElement> children = new ArrayList<>(Arrays.asList(element.getChildren()));
      for (NodeProvider provider : myModel.getNodeProviders()) {
        if (isActionActive(provider.getName())) children.addAll(provider.provideNodes(element));
      }
      for (Filter filter : myModel.getFilters()) {
        if (isActionActive(filter.getName())) children.removeIf(child -> filter.isVisible(child) == filter.isReverted());
      }
      for (Sorter sorter : myModel.getSorters()) {
        if (isActionActive(sorter.getName())) children.sort(sorter.getComparator());
      }
      for (TreeElement child : children) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        node.add(childNode);
        if (!(child instanceof StructureViewTreeElement structureChild) || myModel.shouldEnterElement(structureChild.getValue())) {
          addChildren(childNode, child, depth + 1);
        }
      }
    }

    @Override
    public FileEditor getFileEditor() {
      return myFileEditor;
    }

    @Override
    public boolean navigateToSelectedElement(boolean requestFocus) {
      Object selected = myTree.getLastSelectedPathComponent();
      if (!(selected instanceof DefaultMutableTreeNode node) || !(node.getUserObject() instanceof StructureViewTreeElement element)) {
        return false;
      }
      if (!element.canNavigate()) return false;
      element.navigate(requestFocus);
      return true;
    }

    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @Override
    public void centerSelectedRow() {
      int row = myTree.getLeadSelectionRow();
      if (row >= 0) myTree.scrollRowToVisible(row);
    }

    /**
     * Does nothing here, unlike the platform view, which restores the expanded nodes and selection
     * it stored.
     */
    @Override
    public void restoreState() {
    }

    /**
     * Stores nothing here, unlike the platform view, which saves expanded nodes and selection for
     * a later restore.
     */
    @Override
    public void storeState() {
    }

    @Override
    public StructureViewModel getTreeModel() {
      return myModel;
    }

    @Override
    public void dispose() {
      myModel.dispose();
    }
  }
}
