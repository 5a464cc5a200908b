/*
 * Visitor contract with a single callback for Slim attribute elements.
 */
package org.jetbrains.plugins.slim.psi;

import org.jetbrains.plugins.slim.psi.impl.SlimAttributeImpl;

public interface SlimVisitor {
  void visitSlimAttribute(SlimAttributeImpl slimAttribute);
}
