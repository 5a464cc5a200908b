// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionResultSet.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/** Takes the lookup elements that match its prefix and hands them to the consumer. */
public class CompletionResultSet implements com.intellij.util.Consumer<LookupElement> {
  private final PrefixMatcher myMatcher;
  private final BiConsumer<LookupElement, PrefixMatcher> myConsumer;
  private final Set<String> myAdvertisements;
  private final boolean[] myStopped;

  private CompletionResultSet(PrefixMatcher matcher, BiConsumer<LookupElement, PrefixMatcher> consumer, Set<String> ads, boolean[] stopped) {
    myMatcher = matcher;
    myConsumer = consumer;
    myAdvertisements = ads;
    myStopped = stopped;
  }

  /**
   * A result set that collects each item with the matcher that took it (its prefix is the text that the item replaces),
   * for the launcher. Its matcher is the host's default one: case-sensitive on the first letter.
   */
  public static CompletionResultSet collecting(String prefix, Map<LookupElement, PrefixMatcher> into) {
    return new CompletionResultSet(new FirstLetterMatcher(prefix), into::putIfAbsent, new LinkedHashSet<>(), new boolean[1]);
  }

  public void addElement(LookupElement element) {
    if (element != null && myMatcher.prefixMatches(element)) myConsumer.accept(element, myMatcher);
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

  /**
   * Nothing in this stub sets the flag, so it is always false; the host sets it when a contributor
   * calls stopHere().
   */
  public boolean isStopped() {
    return myStopped[0];
  }

  /** Matches names that start with the prefix: the first letter in its case, the others in any case. */
  private static final class FirstLetterMatcher extends PrefixMatcher {
    FirstLetterMatcher(String prefix) {
      super(prefix);
    }

    @Override
    public boolean prefixMatches(String name) {
      // Plain prefix match only. The host's default camel-hump matcher also accepts hump
      // abbreviations.
      return myPrefix.isEmpty() || name.startsWith(myPrefix.substring(0, 1)) && name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
    }

    @Override
    public PrefixMatcher cloneWithPrefix(String prefix) {
      return new FirstLetterMatcher(prefix);
    }
  }
}
