// Stand-in for the host platform's com.intellij.openapi.editor.colors.impl.AbstractColorsScheme.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;
import org.jdom.Element;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A color scheme with its own attributes and colors over a parent scheme. It writes and reads itself as
 * {@code <scheme name parent_scheme><colors><option name value/></colors><attributes><option name><value>...}.
 */
public abstract class AbstractColorsScheme implements EditorColorsScheme {
  protected EditorColorsScheme myParentScheme;
  protected String mySchemeName;
  protected final Map<TextAttributesKey, TextAttributes> myAttributesMap = new LinkedHashMap<>();
  protected final Map<ColorKey, Color> myColorsMap = new LinkedHashMap<>();

  protected AbstractColorsScheme() {
  }

  protected AbstractColorsScheme(EditorColorsScheme parentScheme) {
    myParentScheme = parentScheme;
  }

  public EditorColorsScheme getParentScheme() {
    return myParentScheme;
  }

  public void setParent(EditorColorsScheme parent) {
    myParentScheme = parent;
  }

  @Override
  public String getName() {
    return mySchemeName;
  }

  @Override
  public void setName(String name) {
    mySchemeName = name;
  }

  public TextAttributes getDirectlyDefinedAttributes(TextAttributesKey key) {
    return myAttributesMap.get(key);
  }

  public TextAttributes getAttributes(TextAttributesKey key, boolean useDefaults) {
    TextAttributes attributes = getDirectlyDefinedAttributes(key);
    if (attributes != null) return attributes;
    if (myParentScheme instanceof AbstractColorsScheme) {
      attributes = ((AbstractColorsScheme)myParentScheme).getAttributes(key, false);
      if (attributes != null) return attributes;
    }
    else if (myParentScheme != null) {
      attributes = myParentScheme.getAttributes(key);
      if (attributes != null) return attributes;
    }
    if (useDefaults && key.getFallbackAttributeKey() != null) return getAttributes(key.getFallbackAttributeKey(), true);
    return null;
  }

  @Override
  public TextAttributes getAttributes(TextAttributesKey key) {
    return key == null ? null : getAttributes(key, true);
  }

  @Override
  public void setAttributes(TextAttributesKey key, TextAttributes attributes) {
    myAttributesMap.put(key, attributes);
  }

  @Override
  public Color getColor(ColorKey key) {
    Color color = myColorsMap.get(key);
    return color != null || myParentScheme == null ? color : myParentScheme.getColor(key);
  }

  @Override
  public void setColor(ColorKey key, Color color) {
    myColorsMap.put(key, color);
  }

  @Override
  public Color getDefaultBackground() {
    // The background and foreground are fixed here, whatever the scheme holds; the platform's
    // scheme takes them from its own settings.
    return Color.WHITE;
  }

  @Override
  public Color getDefaultForeground() {
    return Color.BLACK;
  }

  @Override
  public String getEditorFontName() {
    // The font name and size are fixed here; the platform's scheme reads them from its font
    // preferences.
    return "Monospaced";
  }

  @Override
  public int getEditorFontSize() {
    return 12;
  }

  private static String hex(Color color) {
    return Integer.toHexString(color.getRGB() & 0xFFFFFF);
  }

  private static Color color(String hex) {
    try {
      return hex == null || hex.isEmpty() ? null : new Color(Integer.parseInt(hex, 16));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public void writeExternal(Element parentNode) {
    parentNode.setAttribute("name", String.valueOf(getName()));
    if (myParentScheme != null && myParentScheme.getName() != null) parentNode.setAttribute("parent_scheme", myParentScheme.getName());
    Element colors = new Element("colors");
    myColorsMap.forEach((key, color) -> {
      if (color != null) colors.addContent(new Element("option").setAttribute("name", key.getExternalName()).setAttribute("value", hex(color)));
    });
    parentNode.addContent(colors);
    Element attributes = new Element("attributes");
    myAttributesMap.forEach((key, value) -> {
      Element option = new Element("option").setAttribute("name", key.getExternalName());
      Element v = new Element("value");
      if (value.getForegroundColor() != null) v.addContent(new Element("option").setAttribute("name", "FOREGROUND").setAttribute("value", hex(value.getForegroundColor())));
      if (value.getBackgroundColor() != null) v.addContent(new Element("option").setAttribute("name", "BACKGROUND").setAttribute("value", hex(value.getBackgroundColor())));
      if (value.getFontType() != 0) v.addContent(new Element("option").setAttribute("name", "FONT_TYPE").setAttribute("value", String.valueOf(value.getFontType())));
      if (value.getEffectColor() != null) v.addContent(new Element("option").setAttribute("name", "EFFECT_COLOR").setAttribute("value", hex(value.getEffectColor())));
      if (value.getEffectType() != null) v.addContent(new Element("option").setAttribute("name", "EFFECT_TYPE").setAttribute("value", String.valueOf(value.getEffectType().ordinal())));
      option.addContent(v);
      attributes.addContent(option);
    });
    parentNode.addContent(attributes);
  }

  @Override
  public void readExternal(Element parentNode) {
    if (parentNode.getAttributeValue("name") != null) mySchemeName = parentNode.getAttributeValue("name");
    Element colors = parentNode.getChild("colors");
    if (colors != null) {
      for (Object o : colors.getChildren("option")) {
        Element option = (Element)o;
        myColorsMap.put(ColorKey.find(option.getAttributeValue("name")), color(option.getAttributeValue("value")));
      }
    }
    Element attributes = parentNode.getChild("attributes");
    if (attributes != null) {
      for (Object o : attributes.getChildren("option")) {
        Element option = (Element)o;
        TextAttributes value = new TextAttributes();
        Element v = option.getChild("value");
        if (v != null) {
          for (Object p : v.getChildren("option")) {
            Element property = (Element)p;
            String text = property.getAttributeValue("value");
            switch (String.valueOf(property.getAttributeValue("name"))) {
              case "FOREGROUND": value.setForegroundColor(color(text)); break;
              case "BACKGROUND": value.setBackgroundColor(color(text)); break;
              case "EFFECT_COLOR": value.setEffectColor(color(text)); break;
              case "FONT_TYPE": value.setFontType(Integer.parseInt(text)); break;
              case "EFFECT_TYPE":
                int index = Integer.parseInt(text);
                if (index >= 0 && index < EffectType.values().length) value.setEffectType(EffectType.values()[index]);
                break;
              default:
            }
          }
        }
        myAttributesMap.put(TextAttributesKey.find(option.getAttributeValue("name")), value);
      }
    }
  }

  @Override
  public Object clone() {
    try {
      // The clone shares the attribute and color maps with its original, so a change to either
      // shows in both; the platform's scheme copies them.
      AbstractColorsScheme clone = (AbstractColorsScheme)super.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return String.valueOf(getName());
  }
}
