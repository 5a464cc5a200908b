package org.jetbrains.plugins.ruby.utils;

import org.jetbrains.annotations.NotNull;

/**
 * Ruby naming conventions: CamelCase class and module names ("Admin::UsersController")
 * and underscored file and method names ("admin/users_controller").
 */
public final class NamingConventions {
  private NamingConventions() {
  }

  /**
   * "Admin::UserAccount" becomes "admin/user_account".
   */
  @NotNull
  public static String toUnderscoreCase(@NotNull String name) {
    return toUnderscoreCase(name, true);
  }

  /**
   * "UserAccount" becomes "user_account"; "HTTPServer" becomes "http_server".
   *
   * @param convertNamespaces if true, the "::" namespace separator becomes '/'
   */
  @NotNull
  public static String toUnderscoreCase(@NotNull String name, boolean convertNamespaces) {
    String text = convertNamespaces ? name.replace("::", "/") : name;
    // The extra 4 is only a starting capacity for the inserted underscores; the builder grows as
    // needed.
    StringBuilder result = new StringBuilder(text.length() + 4);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isUpperCase(c)) {
        if (i > 0 && result.length() > 0) {
          char prev = text.charAt(i - 1);
          boolean nextIsLower = i + 1 < text.length() && Character.isLowerCase(text.charAt(i + 1));
          // An underscore goes before a capital that follows a lower case letter or digit
          // ("Html5Parser" to "html5_parser"). One also goes before the last capital of a run when
          // a lower case letter follows ("HTTPServer" to "http_server"). After '/' no underscore
          // is added.
          if (Character.isLowerCase(prev) || Character.isDigit(prev) || (Character.isUpperCase(prev) && nextIsLower)) {
            result.append('_');
          }
        }
        result.append(Character.toLowerCase(c));
      } else {
        // Hyphens become underscores, so "foo-bar" gives "foo_bar".
        if (c == '-') c = '_';
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * "admin/user_account" becomes "Admin::UserAccount".
   */
  @NotNull
  public static String toCamelCase(@NotNull String name) {
    StringBuilder result = new StringBuilder(name.length());
    // The first letter and every letter after '/' or '_' is capitalized, and underscores are
    // dropped. Other letters keep their case, so "http_server" gives "HttpServer", not
    // "HTTPServer".
    boolean upper = true;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '/') {
        result.append("::");
        upper = true;
      } else if (c == '_') {
        upper = true;
      } else {
        result.append(upper ? Character.toUpperCase(c) : c);
        upper = false;
      }
    }
    return result.toString();
  }

  /**
   * @return true for a name such as "UserAccount" or "Admin::Users"
   */
  public static boolean isInCamelCase(@NotNull String name) {
    if (name.isEmpty() || !Character.isUpperCase(name.charAt(0))) return false;
    // The -1 limit keeps empty parts, so "Admin::" and "A::::B" are rejected. A single ':' fails
    // the letter-or-digit check.
    for (String part : name.split("::", -1)) {
      if (part.isEmpty() || !Character.isUpperCase(part.charAt(0))) return false;
      for (int i = 0; i < part.length(); i++) {
        if (!Character.isLetterOrDigit(part.charAt(i))) return false;
      }
    }
    return true;
  }

  /**
   * @return true for a name such as "user_account": lower case letters, digits and underscores
   */
  public static boolean isInUnderscoredCase(@NotNull String name) {
    if (name.isEmpty()) return false;
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Any upper case letter, '-' or '/' rejects the name.
      if (!(Character.isLowerCase(c) || Character.isDigit(c) || c == '_')) return false;
    }
    return true;
  }

  /**
   * Like {@link #isInUnderscoredCase(String)}, but also allows '/' between namespaces, as in "admin/users".
   */
  public static boolean isInUnderscoredCaseExt(@NotNull String name) {
    if (name.isEmpty()) return false;
    // The -1 limit keeps empty parts, so a leading, trailing or doubled '/' is rejected through
    // the empty-name check.
    for (String part : name.split("/", -1)) {
      if (!isInUnderscoredCase(part)) return false;
    }
    return true;
  }
}
