/*
 * Orders packed gem groups by the name of the first gem in each group, ignoring case; every group
 * must be non-empty, or get(0) throws.
 */
package org.jetbrains.plugins.ruby.gem.util;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

public class GemNameComparator implements Comparator<List<GemInfo>> {
  public int compare(final List<GemInfo> o1, final List<GemInfo> o2) {
    final GemInfo gem1 = o1.get(0);
    final GemInfo gem2 = o2.get(0);
    return gem1.getName().compareToIgnoreCase(gem2.getName());
  }
}
