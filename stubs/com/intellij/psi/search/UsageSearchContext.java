// Stand-in for the host platform's com.intellij.psi.search.UsageSearchContext.
package com.intellij.psi.search;

public class UsageSearchContext {
}
