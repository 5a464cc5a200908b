// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionResultSet.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** Takes the lookup elements that match its prefix and hands them to the consumer. */
public class CompletionResultSet implements com.intellij.util.Consumer<LookupElement> {
  private final PrefixMatcher myMatcher;
  private final Consumer<? super LookupElement> myConsumer;
  private final Set<String> myAdvertisements;
  private final boolean[] myStopped;

  public CompletionResultSet(PrefixMatcher matcher, Consumer<? super LookupElement> consumer) {
    this(matcher, consumer, new LinkedHashSet<>(), new boolean[1]);
  }

  private CompletionResultSet(PrefixMatcher matcher, Consumer<? super LookupElement> consumer, Set<String> ads, boolean[] stopped) {
    myMatcher = matcher;
    myConsumer = consumer;
    myAdvertisements = ads;
    myStopped = stopped;
  }

  /** A result set that collects into a list, for the launcher. */
  public static CompletionResultSet collecting(String prefix, List<LookupElement> into) {
    return new CompletionResultSet(new PlainPrefixMatcher(prefix), into::add);
  }

  public void addElement(LookupElement element) {
    if (element != null && myMatcher.prefixMatches(element)) myConsumer.accept(element);
  }

  @Override
  public void consume(LookupElement element) {
    addElement(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public PrefixMatcher getPrefixMatcher() {
    return myMatcher;
  }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, myConsumer, myAdvertisements, myStopped);
  }

  public CompletionResultSet withPrefixMatcher(String prefix) {
    return withPrefixMatcher(myMatcher.cloneWithPrefix(prefix));
  }

  public CompletionResultSet caseInsensitive() {
    return withPrefixMatcher(new PlainPrefixMatcher(myMatcher.getPrefix()));
  }

  public void addLookupAdvertisement(String text) {
    myAdvertisements.add(text);
  }

  public boolean isStopped() {
    return myStopped[0];
  }
}
