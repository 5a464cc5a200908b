package org.jetbrains.plugins.haml.psi;

/**
 * HAML token that the Ruby view of a HAML file keeps as template markup around the Ruby code.
 */
public class IHAMLOuterElementType extends IHAMLElementType {
  public IHAMLOuterElementType(String debugName) {
    super(debugName);
  }
}
