// Stand-in for the host platform's com.intellij.ide.ui.search.SearchUtil.
package com.intellij.ide.ui.search;

public class SearchUtil {
}
