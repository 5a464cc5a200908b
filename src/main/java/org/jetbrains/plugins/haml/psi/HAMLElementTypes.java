package org.jetbrains.plugins.haml.psi;

import com.intellij.psi.tree.IElementType;

/**
 * Element types of HAML trees.
 */
public interface HAMLElementTypes {
  IElementType HAML_COMMENT = new IHAMLElementType("HAML_COMMENT");
}
