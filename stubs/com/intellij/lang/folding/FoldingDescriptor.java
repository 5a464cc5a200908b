// Stand-in for the host platform's com.intellij.lang.folding.FoldingDescriptor.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.Collections;
import java.util.Set;

/** A range of a file that can be folded, with its placeholder text. */
public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY = new FoldingDescriptor[0];

  private final ASTNode myElement;
  private final TextRange myRange;
  private final Object myGroup;
  private final Set<Object> myDependencies;
  private final String myPlaceholderText;
  private boolean myCanBeRemovedWhenCollapsed;

  public FoldingDescriptor(ASTNode node, TextRange range) {
    this(node, range, null, Collections.emptySet(), null);
  }

  public FoldingDescriptor(ASTNode node, TextRange range, Object group, Set<Object> dependencies) {
    this(node, range, group, dependencies, null);
  }

  /**
   * This stub accepts any range, empty ones included; the platform's constructor asserts a
   * non-empty range.
   */
  public FoldingDescriptor(ASTNode node, TextRange range, Object group, Set<Object> dependencies, String placeholderText) {
    myElement = node;
    myRange = range;
    myGroup = group;
    myDependencies = dependencies;
    myPlaceholderText = placeholderText;
  }

  public ASTNode getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }

  public Object getGroup() {
    return myGroup;
  }

  public Set<Object> getDependencies() {
    return myDependencies;
  }

  /**
   * Null when none was passed; the platform then asks the language's folding builder.
   */
  public String getPlaceholderText() {
    return myPlaceholderText;
  }

  public boolean canBeRemovedWhenCollapsed() {
    return myCanBeRemovedWhenCollapsed;
  }

  public void setCanBeRemovedWhenCollapsed(boolean canBeRemovedWhenCollapsed) {
    myCanBeRemovedWhenCollapsed = canBeRemovedWhenCollapsed;
  }
}
