// Stand-in for the host platform's com.intellij.openapi.editor.colors.TextAttributesKey.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named kind of highlighted text; a color scheme gives it attributes, or its fallback key does. */
public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];
  private static final Map<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final TextAttributes myDefaultAttributes;
  private final TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(String externalName, TextAttributes defaultAttributes, TextAttributesKey fallbackAttributeKey) {
    myExternalName = externalName;
    myDefaultAttributes = defaultAttributes;
    myFallbackAttributeKey = fallbackAttributeKey;
  }

  public static TextAttributesKey find(String externalName) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, null));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return find(externalName);
  }

  /**
   * Here a name already registered keeps its first key, so default attributes or a fallback passed
   * by this overload or the next are dropped; the platform merges them into the key for that name.
   */
  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null, fallbackAttributeKey));
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
    return ourRegistry.computeIfAbsent(externalName, name -> new TextAttributesKey(name, defaultAttributes, null));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public TextAttributesKey getFallbackAttributeKey() {
    return myFallbackAttributeKey;
  }

  /** The attributes the global scheme gives this key, else this key's own default, else the fallback's. */
  public TextAttributes getDefaultAttributes() {
    TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(this);
    if (attributes != null) return attributes;
    if (myDefaultAttributes != null) return myDefaultAttributes;
    return myFallbackAttributeKey != null ? myFallbackAttributeKey.getDefaultAttributes() : new TextAttributes();
  }

  TextAttributes ownDefault() {
    return myDefaultAttributes;
  }

  @Override
  public int compareTo(TextAttributesKey o) {
    return myExternalName.compareTo(o.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
