// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElementPresentation.
package com.intellij.codeInsight.lookup;

public class LookupElementPresentation {
}
