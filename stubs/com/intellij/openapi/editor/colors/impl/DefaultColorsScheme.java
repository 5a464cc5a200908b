// Stand-in for the host platform's com.intellij.openapi.editor.colors.impl.DefaultColorsScheme.
package com.intellij.openapi.editor.colors.impl;

/** A bundled scheme, with no parent. */
public class DefaultColorsScheme extends AbstractColorsScheme {
  public DefaultColorsScheme() {
    mySchemeName = DEFAULT_SCHEME_NAME;
  }

  public DefaultColorsScheme(String name) {
    mySchemeName = name;
  }
}
