// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNode.
package com.intellij.diagram;

import javax.swing.Icon;

/** A node of a diagram, standing for one element. */
public interface DiagramNode<T> {
  T getIdentifyingElement();

  String getTooltip();

  Icon getIcon();

  DiagramProvider<T> getProvider();
}
