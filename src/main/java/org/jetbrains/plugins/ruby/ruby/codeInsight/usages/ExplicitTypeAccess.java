package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * An access that may state the type of what it defines, e.g. through a YARD comment.
 */
public interface ExplicitTypeAccess extends Access {
  /**
   * Null when no type is stated for what the access defines.
   */
  @Nullable
  RType getType();
}
