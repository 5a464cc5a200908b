// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNodeBase.
package com.intellij.diagram;

/** A node that knows its provider; nodes are equal when they stand for equal elements. */
public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  public DiagramNodeBase(DiagramProvider<T> provider) {
    myProvider = provider;
  }

  @Override
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass()
           && java.util.Objects.equals(getIdentifyingElement(), ((DiagramNode<?>)o).getIdentifyingElement());
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hashCode(getIdentifyingElement());
  }
}
