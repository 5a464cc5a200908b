/*
 * Lets an element type supply a readable name for display.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

public interface PresentableElementType {
  String getPresentableName();
}
