// Stand-in for the host platform's com.intellij.openapi.options.colors.ColorDescriptor.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.ColorKey;

/** A color key with the name that the color settings show for it. */
public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  /** Whether the color paints the foreground or the background. */
  public enum Kind { BACKGROUND, FOREGROUND }

  private final String myDisplayName;
  private final ColorKey myKey;
  private final Kind myKind;

  public ColorDescriptor(String displayName, ColorKey key, Kind kind) {
    myDisplayName = displayName;
    myKey = key;
    myKind = kind;
  }

  public String getDisplayName() { return myDisplayName; }
  public ColorKey getKey() { return myKey; }
  public Kind getKind() { return myKind; }
}
