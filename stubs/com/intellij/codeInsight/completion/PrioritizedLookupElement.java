// Stand-in for the host platform's com.intellij.codeInsight.completion.PrioritizedLookupElement.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

/** A lookup item with a priority and a group, which order the completion list. */
public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double myPriority;
  private final int myGrouping;

  private PrioritizedLookupElement(T delegate, double priority, int grouping) {
    super(delegate);
    myPriority = priority;
    myGrouping = grouping;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    LookupElement inner = element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getDelegate() : element;
    return new PrioritizedLookupElement<>(inner, priority, getGrouping(element));
  }

  public static LookupElement withGrouping(LookupElement element, int grouping) {
    LookupElement inner = element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getDelegate() : element;
    return new PrioritizedLookupElement<>(inner, getPriority(element), grouping);
  }

  /**
   * Only an element that is itself a PrioritizedLookupElement counts in this stub; the platform's
   * version also finds one wrapped inside other decorators.
   */
  public static double getPriority(LookupElement element) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).myPriority : 0;
  }

  public static int getGrouping(LookupElement element) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).myGrouping : 0;
  }

  public double getPriority() {
    return myPriority;
  }

  public int getGrouping() {
    return myGrouping;
  }
}
