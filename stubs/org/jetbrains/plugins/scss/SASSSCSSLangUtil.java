// Stand-in for the Sass plug-in: org.jetbrains.plugins.scss.SASSSCSSLangUtil.
package org.jetbrains.plugins.scss;

/** Names in Sass and SCSS, where "-" and "_" are the same character. */
public final class SASSSCSSLangUtil {
  private SASSSCSSLangUtil() {
  }

  /** Whether two names are the same once "_" and "-" are taken as one. */
  public static boolean nameEquals(String name1, String name2) {
    if (name1 == null || name2 == null) return name1 == name2;
    return name1.replace('_', '-').equals(name2.replace('_', '-'));
  }

  /**
   * The name written the way the typed prefix writes it: where the prefix has "_" or "-", the
   * name takes the same; after the prefix, "_" is written as "-", the usual Sass form.
   */
  public static String normalizedDeclarationName(String name, String prefix) {
    StringBuilder result = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '_' || c == '-') {
        char typed = prefix != null && i < prefix.length() ? prefix.charAt(i) : '-';
        result.append(typed == '_' || typed == '-' ? typed : '-');
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
