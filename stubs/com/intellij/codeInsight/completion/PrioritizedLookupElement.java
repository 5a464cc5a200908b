// Stand-in for the host platform's com.intellij.codeInsight.completion.PrioritizedLookupElement.
package com.intellij.codeInsight.completion;

public class PrioritizedLookupElement {
}
