// Stand-in for the host platform's com.intellij.openapi.editor.colors.ColorKey.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named color of a color scheme. */
public final class ColorKey {
  private static final Map<String, ColorKey> ourRegistry = new ConcurrentHashMap<>();
  private final String myExternalName;
  private final Color myDefaultColor;

  private ColorKey(String externalName, Color defaultColor) {
    myExternalName = externalName;
    myDefaultColor = defaultColor;
  }

  public static ColorKey find(String externalName) {
    return ourRegistry.computeIfAbsent(externalName, name -> new ColorKey(name, null));
  }

  public static ColorKey createColorKey(String externalName) {
    return find(externalName);
  }

  public static ColorKey createColorKey(String externalName, Color defaultColor) {
    return ourRegistry.computeIfAbsent(externalName, name -> new ColorKey(name, defaultColor));
  }

  public String getExternalName() {
    return myExternalName;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
