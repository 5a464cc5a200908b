// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

/** A project view node over a value that stands for a PSI element. */
public abstract class AbstractPsiBasedNode<Value> extends ProjectViewNode<Value> {
  protected AbstractPsiBasedNode(Project project, Value value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  protected abstract PsiElement extractPsiFromValue();

  protected abstract Collection<AbstractTreeNode> getChildrenImpl();

  protected abstract void updateImpl(PresentationData data);

  @Override
  public final Collection<? extends AbstractTreeNode> getChildren() {
    Collection<AbstractTreeNode> children = getChildrenImpl();
    if (children == null) return Collections.emptyList();
    for (AbstractTreeNode child : children) child.setParent(this);
    return children;
  }

  @Override
  protected void update(PresentationData data) {
    if (isValid()) updateImpl(data);
    else setValue(null);
  }

  /** True while the node's value still gives an element. */
  public boolean isValid() {
    return getValue() != null && extractPsiFromValue() != null;
  }

  @Override
  public boolean canRepresent(Object element) {
    return super.canRepresent(element) || element != null && element == extractPsiFromValue();
  }

  @Override
  public boolean contains(VirtualFile file) {
    return file != null && file.equals(getVirtualFile());
  }

  @Override
  public boolean validate() {
    return isValid();
  }

  @Override
  public boolean canNavigate() {
    return extractPsiFromValue() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Override
  public void navigate(boolean requestFocus) {
    if (extractPsiFromValue() instanceof Navigatable element) element.navigate(requestFocus);
  }
}
