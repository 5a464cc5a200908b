// Stand-in for the host platform's com.intellij.formatting.Block.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

import java.util.List;

/** A piece of the text that the formatter places: its range, children, indent, spacing between children. */
public interface Block {
  TextRange getTextRange();

  List<Block> getSubBlocks();

  Wrap getWrap();

  Indent getIndent();

  Alignment getAlignment();

  Spacing getSpacing(Block child1, Block child2);

  ChildAttributes getChildAttributes(int newChildIndex);

  boolean isIncomplete();

  boolean isLeaf();

  default String getDebugName() {
    return null;
  }
}
