package org.jetbrains.plugins.haml.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.haml.HAMLLanguage;

/**
 * Element types of HAML trees.
 */
public interface HAMLElementTypes {
  IElementType HAML_COMMENT = new IHAMLElementType("HAML_COMMENT");
  IFileElementType HAML_FILE = new IFileElementType("HAML_FILE", HAMLLanguage.INSTANCE);
  /** A tag line with the lines indented under it. */
  IElementType HAML_TAG = new IHAMLElementType("HAML_TAG");
}
