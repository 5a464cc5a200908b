// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramBuilder.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

import java.util.List;

/** A shown diagram: its data model, its view and what is selected in it. */
public abstract class DiagramBuilder {
  public abstract Project getProject();

  public abstract DiagramDataModel<?> getDataModel();

  public abstract Graph2DView getView();

  /** The view's node that shows the given diagram node. */
  public abstract Node getNode(DiagramNode<?> node);

  public abstract EditorColorsScheme getColorScheme();

  public abstract List<DiagramNode<?>> getSelectedNodes();

  public abstract List<DiagramEdge<?>> getSelectedEdges();
}
