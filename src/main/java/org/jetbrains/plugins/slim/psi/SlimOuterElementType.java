/*
 * Final SlimElementType subclass, distinguishable from plain Slim types with instanceof.
 */
package org.jetbrains.plugins.slim.psi;

public final class SlimOuterElementType extends SlimElementType {
  public SlimOuterElementType(final String debugName) {
    super(debugName);
  }
}
