// Stand-in for the host platform's com.intellij.openapi.editor.colors.EditorColorsScheme.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jdom.Element;

import java.awt.Color;

/** A named set of text attributes and colors. */
public interface EditorColorsScheme extends Cloneable {
  String DEFAULT_SCHEME_NAME = "Default";

  String getName();

  void setName(String name);

  TextAttributes getAttributes(TextAttributesKey key);

  void setAttributes(TextAttributesKey key, TextAttributes attributes);

  Color getColor(ColorKey key);

  void setColor(ColorKey key, Color color);

  Color getDefaultBackground();

  Color getDefaultForeground();

  String getEditorFontName();

  int getEditorFontSize();

  void readExternal(Element parentNode);

  Object clone();
}
