// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleNode.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

/** A node of a simple tree: its children and how it shows; equal nodes have equal equality objects. */
public abstract class SimpleNode extends NodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

  private PresentationData myPresentation;

  protected SimpleNode() {
    super(null, null);
  }

  protected SimpleNode(SimpleNode parent) {
    super(parent == null ? null : parent.myProject, parent);
  }

  protected SimpleNode(Project project, NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  public abstract SimpleNode[] getChildren();

  public SimpleNode getParent() {
    return getParentDescriptor() instanceof SimpleNode parent ? parent : null;
  }

  /** Objects that identify the node; by default the node itself. */
  public Object[] getEqualityObjects() {
    return new Object[]{this};
  }

  protected void update(PresentationData presentation) {
  }

  @Override
  public boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    boolean changed = myPresentation == null || !presentation.toString().equals(myPresentation.toString());
    myPresentation = presentation;
    myName = presentation.toString().isEmpty() ? getClass().getSimpleName() : presentation.toString();
    setIcon(presentation.getIcon(false));
    return changed;
  }

  public final PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }

  public String getName() {
    if (myPresentation == null) update();
    return myName;
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  @Override
  public Object getElement() {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != getClass()) return false;
    Object[] mine = getEqualityObjects();
    return mine.length > 0 && !(mine.length == 1 && mine[0] == this) && Arrays.equals(mine, ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    Object[] mine = getEqualityObjects();
    return mine.length == 1 && mine[0] == this ? System.identityHashCode(this) : Arrays.hashCode(mine);
  }

  public int getChildCount() {
    return getChildren().length;
  }
}
