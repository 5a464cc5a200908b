// Stand-in for the host platform's com.intellij.ide.actions.runAnything.groups.RunAnythingGroup.
package com.intellij.ide.actions.runAnything.groups;

import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.Function;

/** A group of items in the run-anything list; its items are matched against the typed pattern by name. */
public abstract class RunAnythingGroup {
  /** Builds the matcher for a typed pattern: any part of a name, by humps, in any case. */
  public static final Function<String, NameUtil.MatcherBuilder> RUN_ANYTHING_MATCHER_BUILDER =
    pattern -> NameUtil.buildMatcher("*" + pattern);
}
