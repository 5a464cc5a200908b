// Stand-in for the host platform's com.intellij.openapi.options.colors.ColorSettingsPage.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.Icon;
import java.util.Map;

/** A page of the color settings: the keys a language highlights with, and a demo text to show them on. */
public interface ColorSettingsPage {
  String getDisplayName();

  Icon getIcon();

  AttributesDescriptor[] getAttributeDescriptors();

  ColorDescriptor[] getColorDescriptors();

  SyntaxHighlighter getHighlighter();

  String getDemoText();

  /** Tags of the demo text (such as {@code <field>}) and the keys that color the text they enclose. */
  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();
}
