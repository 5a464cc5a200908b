// Stand-in for the host platform's com.intellij.util.FilteringProcessor.
package com.intellij.util;

import com.intellij.openapi.util.Condition;

/** Hands on to another processor only the values that a condition accepts. */
public class FilteringProcessor<T> implements Processor<T> {
  private final Condition<? super T> myFilter;
  private final Processor<? super T> myProcessor;

  public FilteringProcessor(Condition<? super T> filter, Processor<? super T> processor) {
    myFilter = filter;
    myProcessor = processor;
  }

  @Override
  public boolean process(T t) {
    return !myFilter.value(t) || myProcessor.process(t);
  }
}
