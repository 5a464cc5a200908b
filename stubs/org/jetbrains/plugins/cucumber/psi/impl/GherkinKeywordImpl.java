// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinKeywordImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.plugins.cucumber.psi.GherkinElementType;

/** A keyword leaf, such as "Feature" or "Given", without its colon. */
public class GherkinKeywordImpl extends GherkinPsiElementBase {
  private final GherkinElementType myType;

  GherkinKeywordImpl(GherkinFileImpl file, int start, int end, GherkinElementType type) {
    super(file, start, end);
    myType = type;
  }

  public GherkinElementType getElementType() {
    return myType;
  }

  /** A leaf node of the keyword's type and text, so that the host reads the keyword's token type. */
  @Override
  public ASTNode getNode() {
    // A new parentless leaf per call, unlike a tree node.
    return new LeafPsiElement(myType, getText());
  }
}
