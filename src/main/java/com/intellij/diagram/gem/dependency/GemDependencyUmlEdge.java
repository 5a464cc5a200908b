package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * An edge from a gem (or the module, or an environment) to a gem that it depends on.
 */
public class GemDependencyUmlEdge extends DiagramEdgeBase<GemInfo> {
  /**
   * The source is the depending node and the target is the needed gem. The relationship supplies
   * the line style and the arrow.
   */
  public GemDependencyUmlEdge(DiagramNode<GemInfo> source, DiagramNode<GemInfo> target, GemDependencyRelationShip relationship) {
    super(source, target, relationship);
  }
}
