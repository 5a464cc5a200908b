package org.jetbrains.plugins.haml.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.haml.HAMLLanguage;

/**
 * Element type of the HAML language.
 */
public class IHAMLElementType extends IElementType {
  public IHAMLElementType(String debugName) {
    super(debugName, HAMLLanguage.INSTANCE);
  }
}
