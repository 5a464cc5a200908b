// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupItem.
package com.intellij.codeInsight.lookup;

public class LookupItem {
}
