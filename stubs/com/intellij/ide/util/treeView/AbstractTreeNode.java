// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeNode.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Objects;

/** A node of a project-like tree over a value; {@link #update(PresentationData)} says how it shows. */
public abstract class AbstractTreeNode<T> extends NodeDescriptor<AbstractTreeNode<T>> {
  private AbstractTreeNode<?> myParent;
  private Object myValue;
  private Throwable myNullValueSetTrace;
  private PresentationData myPresentation;

  protected AbstractTreeNode(Project project, T value) {
    super(project, null);
    myValue = value;
  }

  public abstract Collection<? extends AbstractTreeNode> getChildren();

  protected abstract void update(PresentationData presentation);

  @Override
  public final AbstractTreeNode<T> getElement() {
    return getValue() != null ? this : null;
  }

  @Override
  public boolean update() {
    PresentationData presentation = new PresentationData();
    if (getValue() != null) update(presentation);
    boolean changed = myPresentation == null || !presentation.toString().equals(myPresentation.toString())
                      || presentation.getIcon(false) != myPresentation.getIcon(false);
    myPresentation = presentation;
    myName = presentation.toString();
    setIcon(presentation.getIcon(false));
    return changed;
  }

  public final PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }

  @SuppressWarnings("unchecked")
  public T getValue() {
    return (T)myValue;
  }

  public final void setValue(T value) {
    myValue = value;
    myNullValueSetTrace = value == null ? new Throwable("the node's value was set to null here") : null;
  }

  /** Where the value was last set to null, if it was. */
  protected Throwable getNullValueSetTrace() {
    return myNullValueSetTrace;
  }

  public Project getProject() {
    return myProject;
  }

  public AbstractTreeNode<?> getParent() {
    return myParent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    myParent = parent;
  }

  public boolean isAlwaysExpand() {
    return false;
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  public boolean isAlwaysShowPlus() {
    return false;
  }

  public int getTypeSortWeight(boolean sortByType) {
    return 0;
  }

  /** True if this node stands for the element (its value, or what the value wraps). */
  public boolean canRepresent(Object element) {
    return Objects.equals(getValue(), element);
  }

  public boolean validate() {
    return getValue() != null;
  }

  public String getName() {
    return getPresentation().getPresentableText();
  }

  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(((AbstractTreeNode<?>)o).getValue(), getValue());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getValue());
  }

  @Override
  public String toString() {
    return getPresentation().toString();
  }

  /** True if a node with no children should still be opened to show that it is empty. */
  public boolean shouldDrillDownOnEmptyElement() {
    return false;
  }
}
