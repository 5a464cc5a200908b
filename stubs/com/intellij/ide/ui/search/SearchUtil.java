// Stand-in for the host platform's com.intellij.ide.ui.search.SearchUtil.
package com.intellij.ide.ui.search;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

/** Helpers of settings search. */
public final class SearchUtil {
  private SearchUtil() {
  }

  /** Appends the text, with the parts that match the filter (ignoring case) in bold. */
  public static void appendFragments(String filter, String text, int style, Color foreground, Color background,
                                     SimpleColoredComponent component) {
    if (text == null) return;
    SimpleTextAttributes plain = new SimpleTextAttributes(background, foreground, null, style);
    if (filter == null || filter.isEmpty()) {
      component.append(text, plain);
      return;
    }
    SimpleTextAttributes matched = new SimpleTextAttributes(background, foreground, null, style | SimpleTextAttributes.STYLE_BOLD);
    String lowerText = text.toLowerCase();
    // The whole filter is matched as one string here, while the platform class splits the filter
    // into words and highlights each.
    String lowerFilter = filter.toLowerCase();
    int from = 0;
    for (int at = lowerText.indexOf(lowerFilter); at >= 0; at = lowerText.indexOf(lowerFilter, from)) {
      if (at > from) component.append(text.substring(from, at), plain);
      component.append(text.substring(at, at + filter.length()), matched);
      from = at + filter.length();
    }
    if (from < text.length()) component.append(text.substring(from), plain);
  }
}
