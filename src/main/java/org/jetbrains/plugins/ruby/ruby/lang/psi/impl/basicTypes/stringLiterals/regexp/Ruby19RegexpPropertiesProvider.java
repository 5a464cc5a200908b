/*
 * Builds a lookup table of regexp character property names once, inside a singleton. The fixed
 * POSIX-like names and Unicode general categories go in first, then one entry for each
 * Character.UnicodeScript constant of the running JDK. Every lookup strips a leading ^ and
 * normalizes the name before querying the map, so isValidCategory and getPropertyDescription agree
 * on which names are known. The character class escapes are kept in a separate table that is never
 * normalized.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The character properties (\p{...}) and the character class escapes of Ruby 1.9+ regexps: the
 * POSIX-like names, the Unicode general categories and the Unicode scripts. Names match ignoring
 * case, spaces, hyphens and underscores, and a leading ^ negates a property.
 */
public final class Ruby19RegexpPropertiesProvider {
  /**
   * Created eagerly when the class loads. Only the constructor writes to the map.
   */
  private static final Ruby19RegexpPropertiesProvider INSTANCE = new Ruby19RegexpPropertiesProvider();

  /**
   * Escape letters are case-sensitive (d and D mean opposite things), which is why they are kept
   * out of the normalized, lower-cased property map.
   */
  private static final String[][] CHARACTER_CLASSES = {
    {"d", "digit: [0-9]"},
    {"D", "non-digit: [^0-9]"},
    {"h", "hexadecimal digit: [0-9a-fA-F]"},
    {"H", "non-hexadecimal digit: [^0-9a-fA-F]"},
    {"s", "whitespace character: [ \\t\\r\\n\\f\\v]"},
    {"S", "non-whitespace character"},
    {"w", "word character: [a-zA-Z0-9_]"},
    {"W", "non-word character"},
    {"R", "linebreak"},
    {"X", "extended grapheme cluster"},
  };

  /**
   * These entries win over a script with the same normalized name, because they are inserted first
   * and scripts are added with putIfAbsent.
   */
  private static final String[][] PROPERTIES = {
    {"Alnum", "alphabetic or decimal digit character"},
    {"Alpha", "alphabetic character"},
    {"ASCII", "ASCII character"},
    {"Any", "any character"},
    {"Assigned", "assigned character"},
    {"Blank", "space or tab"},
    {"Cntrl", "control character"},
    {"Digit", "decimal digit"},
    {"Graph", "non-blank character (excludes spaces and control characters)"},
    {"Lower", "lowercase alphabetical character"},
    {"Print", "like Graph, but includes the space character"},
    {"Punct", "punctuation character"},
    {"Space", "whitespace character"},
    {"Upper", "uppercase alphabetical character"},
    {"Word", "member of one of the Unicode general categories Letter, Mark, Number, Connector_Punctuation"},
    {"XDigit", "hexadecimal digit"},
    {"L", "letter"},
    {"Lu", "uppercase letter"},
    {"Ll", "lowercase letter"},
    {"Lt", "titlecase letter"},
    {"Lm", "modifier letter"},
    {"Lo", "other letter"},
    {"M", "mark"},
    {"Mn", "non-spacing mark"},
    {"Mc", "spacing combining mark"},
    {"Me", "enclosing mark"},
    {"N", "number"},
    {"Nd", "decimal digit number"},
    {"Nl", "letter number"},
    {"No", "other number"},
    {"P", "punctuation"},
    {"Pc", "connector punctuation"},
    {"Pd", "dash punctuation"},
    {"Ps", "open punctuation"},
    {"Pe", "close punctuation"},
    {"Pi", "initial punctuation"},
    {"Pf", "final punctuation"},
    {"Po", "other punctuation"},
    {"S", "symbol"},
    {"Sm", "math symbol"},
    {"Sc", "currency symbol"},
    {"Sk", "modifier symbol"},
    {"So", "other symbol"},
    {"Z", "separator"},
    {"Zs", "space separator"},
    {"Zl", "line separator"},
    {"Zp", "paragraph separator"},
    {"C", "other"},
    {"Cc", "control"},
    {"Cf", "format"},
    {"Cn", "not assigned"},
    {"Co", "private use"},
    {"Cs", "surrogate"},
  };

  /** Normalized name to {name, description}, in the order they are listed. */
  private final Map<String, String[]> myProperties = new LinkedHashMap<>();

  /**
   * Order matters: listed properties go in with put, then scripts with putIfAbsent, so a colliding
   * script never replaces a listed description. Which scripts appear depends on the
   * Character.UnicodeScript values of the running JDK.
   */
  private Ruby19RegexpPropertiesProvider() {
    for (String[] property : PROPERTIES) {
      myProperties.put(normalize(property[0]), property);
    }
    for (Character.UnicodeScript script : Character.UnicodeScript.values()) {
      final String name = scriptName(script);
      // Example: OLD_ITALIC gives the name Old_Italic, the key olditalic and the description
      // "character of the Old Italic script".
      myProperties.putIfAbsent(normalize(name), new String[]{name, "character of the " + name.replace('_', ' ') + " script"});
    }
  }

  @NotNull
  public static Ruby19RegexpPropertiesProvider getInstance() {
    return INSTANCE;
  }

  public boolean isValidCategory(@NotNull final String category) {
    // Example: "^Old-Italic" loses the caret, normalizes to olditalic and is found.
    return myProperties.containsKey(normalize(category.startsWith("^") ? category.substring(1) : category));
  }

  /**
   * Pairs of a property name and its description.
   */
  @NotNull
  public String[][] getAllKnownProperties() {
    // Values come back in insertion order, listed properties first and then scripts. Each pair
    // holds the name in its original capitalization and its description.
    final List<String[]> result = new ArrayList<>(myProperties.values());
    return result.toArray(new String[0][]);
  }

  @Nullable
  public String getPropertyDescription(@Nullable final String name) {
    // A null name is treated like an unknown one.
    if (name == null) return null;
    // Uses the same caret stripping and normalization as isValidCategory, so a negated name such
    // as ^Lu returns the description of Lu.
    final String[] property = myProperties.get(normalize(name.startsWith("^") ? name.substring(1) : name));
    return property != null ? property[1] : null;
  }

  /**
   * Pairs of a character class escape (without the backslash) and its description.
   */
  @NotNull
  public String[][] getKnownCharacterClasses() {
    // The clone is shallow: callers get a new outer array that shares the inner pairs with the
    // table.
    return CHARACTER_CLASSES.clone();
  }

  @NotNull
  private static String normalize(@NotNull final String name) {
    // Example: "Connector_Punctuation", "connector-punctuation" and "Connector Punctuation" all
    // become connectorpunctuation. Locale.ROOT keeps the lower-casing independent of the default
    // locale.
    return name.replaceAll("[ _-]", "").toLowerCase(Locale.ROOT);
  }

  /**
   * LATIN gives Latin, OLD_ITALIC gives Old_Italic.
   */
  @NotNull
  private static String scriptName(@NotNull final Character.UnicodeScript script) {
    final StringBuilder name = new StringBuilder();
    for (String part : script.name().split("_")) {
      if (name.length() > 0) name.append('_');
      // Each underscore-separated part keeps its first letter and lower-cases the rest. Parts are
      // rejoined with underscores, which normalize removes again when the key is built.
      name.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
    }
    return name.toString();
  }
}
