// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.builder.actions.AbstractGraphAction.
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** An action over a graph: the one it was made for, or the one of the event's context. */
public abstract class AbstractGraphAction<T extends Graph2D> extends AnAction {
  private final T myGraph;
  private final String myText;
  private final Icon myIcon;

  protected AbstractGraphAction() {
    this(null);
  }

  protected AbstractGraphAction(T graph) {
    this(graph, null, null);
  }

  protected AbstractGraphAction(T graph, String text, Icon icon) {
    super(text, null, icon);
    myGraph = graph;
    myText = text;
    myIcon = icon;
  }

  public T getGraph() {
    return myGraph;
  }

  public String getText() {
    return myText;
  }

  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    actionPerformed(e, myGraph);
  }

  public void update(AnActionEvent e) {
    update(e, myGraph);
  }

  public abstract void actionPerformed(AnActionEvent e, T graph);

  public void update(AnActionEvent e, T graph) {
  }

  /** The project of the event. */
  protected Project getProject(AnActionEvent e) {
    return e.getProject();
  }

  public static Graph2DView getGraph2DView(Graph2D graph) {
    Graph2DView view = graph.getCurrentView();
    return view != null ? view : new Graph2DView(graph);
  }
}
