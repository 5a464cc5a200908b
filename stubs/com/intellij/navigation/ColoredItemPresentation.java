// Stand-in for the host platform's com.intellij.navigation.ColoredItemPresentation.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** A presentation with its own text colours. */
public interface ColoredItemPresentation extends ItemPresentation {
  TextAttributesKey getTextAttributesKey();
}
