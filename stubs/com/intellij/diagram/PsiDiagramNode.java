// Stand-in for the Diagrams plug-in: com.intellij.diagram.PsiDiagramNode.
package com.intellij.diagram;

import javax.swing.Icon;

/** A node for a PSI element. */
public class PsiDiagramNode<T> extends DiagramNodeBase<T> {
  private final T myElement;

  public PsiDiagramNode(T element, DiagramProvider<T> provider) {
    super(provider);
    myElement = element;
  }

  public T getElement() {
    return myElement;
  }

  @Override
  public T getIdentifyingElement() {
    return myElement;
  }

  @Override
  public String getTooltip() {
    return String.valueOf(myElement);
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
