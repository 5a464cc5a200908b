// Stand-in for the host platform's com.intellij.codeHighlighting.HighlightDisplayLevel.
package com.intellij.codeHighlighting;

import java.util.LinkedHashMap;
import java.util.Map;

/** The level an inspection reports at: a named severity. */
public final class HighlightDisplayLevel {
  private static final Map<String, HighlightDisplayLevel> ourLevels = new LinkedHashMap<>();

  public static final HighlightDisplayLevel GENERIC_SERVER_ERROR_OR_WARNING = new HighlightDisplayLevel("SERVER PROBLEM");
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");
  public static final HighlightDisplayLevel DO_NOT_SHOW = new HighlightDisplayLevel("INFORMATION");
  public static final HighlightDisplayLevel NON_SWITCHABLE_ERROR = new HighlightDisplayLevel("NON SWITCHABLE ERROR");

  /**
   * Only a name is kept here, while the platform's levels also carry a severity and an icon.
   */
  private final String myName;

  private HighlightDisplayLevel(String name) {
    myName = name;
    ourLevels.put(name, this);
  }

  public static HighlightDisplayLevel find(String name) {
    return ourLevels.get(name);
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
