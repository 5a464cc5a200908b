package com.intellij.diagram.gem.dependency;

import java.awt.Shape;

import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;

/**
 * "Depends on": a solid line from a gem (or the module, or an environment) to a gem it needs, with an arrow at
 * the needed gem.
 */
public class GemDependencyRelationShip extends DiagramRelationshipInfoAdapter {
  public GemDependencyRelationShip(String label) {
    super("DEPENDENCY", DiagramLineType.SOLID, label);
  }

  /**
   * The delta arrowhead goes on the target end, which is the gem being depended on.
   */
  @Override
  public Shape getEndArrow() {
    return DELTA;
  }
}
