// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLanguageHost.
package org.intellij.lang.regexp;

import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.intellij.lang.regexp.psi.RegExpNumber;

import java.util.EnumSet;

/** What the language that holds a regular expression allows in it. */
public interface RegExpLanguageHost {
  EnumSet<RegExpGroup.Type> EMPTY_NAMED_GROUP_TYPES = EnumSet.noneOf(RegExpGroup.Type.class);

  /** How much a lookbehind may vary in length. */
  enum Lookbehind {
    NOT_SUPPORTED, FIXED_LENGTH_ALTERNATION, VARIABLE_LENGTH_ALTERNATION, FINITE_REPETITION, FULL
  }

  boolean characterNeedsEscaping(char c);

  boolean supportsPerl5EmbeddedComments();

  boolean supportsPossessiveQuantifiers();

  boolean supportsPythonConditionalRefs();

  boolean supportsNamedGroupSyntax(RegExpGroup group);

  default EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context) {
    return EMPTY_NAMED_GROUP_TYPES;
  }

  boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref);

  boolean supportsExtendedHexCharacter(RegExpChar regExpChar);

  default Lookbehind supportsLookbehind(RegExpGroup lookbehindGroup) {
    return Lookbehind.FULL;
  }

  boolean isValidCategory(String category);

  default Integer getQuantifierValue(RegExpNumber number) {
    try {
      return Integer.valueOf(number.getUnescapedText());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  String[][] getAllKnownProperties();

  String getPropertyDescription(String name);

  String[][] getKnownCharacterClasses();

  default boolean supportsBoundary(RegExpBoundary boundary) {
    return true;
  }
}
