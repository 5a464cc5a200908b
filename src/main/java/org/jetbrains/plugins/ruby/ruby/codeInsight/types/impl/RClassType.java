/*
 * Wraps another type, passing it to the RModuleType constructor, and always reports the name
 * "Class" regardless of what it wraps.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

// Object that represents types like Class<XXX>
public class RClassType extends RModuleType {

  public RClassType(@NotNull final RType originalType) {
    super(originalType);
  }

  @Override
  public @NotNull String getName() {
    return "Class";
  }
}
