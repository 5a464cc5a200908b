/*
 * An edge between two Ruby container nodes carrying one relationship, such as inherits, include or
 * extend; the base class stores the source, the target and the relationship.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyUmlEdge extends DiagramEdgeBase<RContainer> {
  public RubyUmlEdge(final DiagramNode<RContainer> from,
                             final DiagramNode<RContainer> to,
                             @NotNull final DiagramRelationshipInfo relationship) {
    super(from, to, relationship);
  }
}
