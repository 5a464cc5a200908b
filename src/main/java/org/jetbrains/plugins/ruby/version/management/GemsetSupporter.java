package org.jetbrains.plugins.ruby.version.management;

import org.jetbrains.annotations.Nullable;

/**
 * Version manager data of an SDK that may be tied to a gemset.
 */
public interface GemsetSupporter {
  /** The gemset's name; null for the default gems. */
  @Nullable
  String getGemsetName();
}
