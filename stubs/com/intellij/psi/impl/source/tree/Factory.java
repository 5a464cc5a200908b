// Stand-in for the host platform's com.intellij.psi.impl.source.tree.Factory.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

/** Makes single tree nodes, each held by a holder file so that it has a file and a project. */
public final class Factory {
  private Factory() {
  }

  public static LeafElement createSingleLeafElement(IElementType type, CharSequence buffer, int startOffset, int endOffset,
                                                    CharTable table, PsiManager manager) {
    LeafElement leaf = ASTFactory.leaf(type, buffer.subSequence(startOffset, endOffset));
    DummyHolder holder = new DummyHolder(manager, null, type.getLanguage());
    holder.getTreeElement().rawAddChildren(leaf);
    return leaf;
  }
}
