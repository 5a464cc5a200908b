// Stand-in for the Diagrams plug-in: com.intellij.diagram.extras.DiagramExtras.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;

import java.util.List;

/** Optional parts of a diagram: data for actions, drag and drop, layout and adding elements. */
public class DiagramExtras<T> {
  /** Data for the given id over the selected nodes; none by default. */
  public Object getData(String dataId, List<DiagramNode<T>> nodes, DiagramBuilder builder) {
    return null;
  }

  public DiagramDnDProvider<T> getDnDProvider() {
    return null;
  }

  public boolean useDefaultLayouter() {
    return false;
  }

  public DiagramAddElementAction getAddElementHandler() {
    return null;
  }
}
