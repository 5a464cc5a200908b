/*
 * Orders gems by name, case-sensitively, then by version through the platform's version
 * comparison. A custom token priority gives a "racecar" token one less than the release-candidate
 * priority, and every other token keeps its standard priority.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.util.text.VersionComparatorUtil;

import java.util.Comparator;

import org.jetbrains.plugins.ruby.gem.GemInfo;

public class GemComparator implements Comparator<GemInfo> {
  public int compare(final GemInfo o1, final GemInfo o2) {
    final int compareNames = o1.getName().compareTo(o2.getName());
    return compareNames == 0 ? VersionComparatorUtil.compare(o1.getVersion(), o2.getVersion(), token -> {
      if (token != null && token.equals("racecar")) { // 1.6.10.pre.racecar
        return VersionComparatorUtil.VersionTokenType.RC.getPriority() - 1;
      } else {
        return VersionComparatorUtil.VersionTokenType.lookup(token).getPriority();
      }
    }) : compareNames;
  }
}
