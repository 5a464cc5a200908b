// Stand-in for the host platform's com.intellij.psi.filters.position.FilterPattern.
package com.intellij.psi.filters.position;

import com.intellij.patterns.ObjectPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.util.ProcessingContext;

/** A pattern that accepts what an element filter accepts, the element being its own context. */
public class FilterPattern extends ObjectPattern<Object, FilterPattern> {
  private final ElementFilter myFilter;

  public FilterPattern(ElementFilter filter) {
    super(Object.class);
    myFilter = filter;
  }

  public ElementFilter getFilter() {
    return myFilter;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    if (o == null || !myFilter.isClassAcceptable(o.getClass())) return false;
    return myFilter.isAcceptable(o, o instanceof PsiElement ? (PsiElement)o : null) && super.accepts(o, context);
  }
}
