// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionStatistician.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.statistics.StatisticsInfo;

/** Names a chosen lookup item for the usage statistics that order later lists. */
public abstract class CompletionStatistician {
  public abstract StatisticsInfo serialize(LookupElement element, CompletionLocation location);
}
