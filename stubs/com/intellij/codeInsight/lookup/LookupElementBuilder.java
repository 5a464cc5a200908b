// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElementBuilder.
package com.intellij.codeInsight.lookup;

public class LookupElementBuilder {
}
