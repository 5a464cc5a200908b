// Stand-in for the host platform's com.intellij.openapi.options.colors.AttributesDescriptor.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** A text attributes key with the name that the color settings show for it. */
public final class AttributesDescriptor {
  private final String myDisplayName;
  private final TextAttributesKey myKey;

  public AttributesDescriptor(String displayName, TextAttributesKey key) {
    myDisplayName = displayName;
    myKey = key;
  }

  public String getDisplayName() { return myDisplayName; }

  public TextAttributesKey getKey() { return myKey; }

  @Override
  public String toString() { return myDisplayName; }
}
