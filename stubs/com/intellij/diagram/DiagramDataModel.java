// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramDataModel.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Collection;

/** The nodes and edges of one diagram, read from the project. */
public abstract class DiagramDataModel<T> {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;

  public DiagramDataModel(Project project, DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public Project getProject() {
    return myProject;
  }

  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  public abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();

  public void removeNode(DiagramNode<T> node) {
  }

  public DiagramEdge<T> createEdge(DiagramNode<T> from, DiagramNode<T> to) {
    return null;
  }

  public void dispose() {
  }
}
