/*
 * Tells the shared regexp support which features Ruby regexps allow. Escaping, embedded comments,
 * possessive quantifiers, lookbehind and extended hex escapes get fixed answers. Property and
 * category questions go to the Ruby 1.9 properties provider. Named groups, named-group references
 * and the reset-match boundary depend on the Ruby language level, which is found by going from the
 * regexp element to its injection host.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.EnumSet;

import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.psi.RegExpBoundary;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.intellij.lang.regexp.psi.RegExpNumber;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyRegExpLanguageHost implements RegExpLanguageHost {
    /**
     * Named-group kinds accepted when the language level is not Ruby 1.8.
     */
    private static final EnumSet<RegExpGroup.Type> SUPPORTED_NAMED_GROUP_TYPES = EnumSet.of(
            RegExpGroup.Type.NAMED_GROUP,
            RegExpGroup.Type.QUOTED_NAMED_GROUP
    );

    final Ruby19RegexpPropertiesProvider myPropertiesProvider = Ruby19RegexpPropertiesProvider.getInstance();

    /**
     * Slash and closing bracket are the only characters reported as needing a backslash.
     */
    public boolean characterNeedsEscaping(final char c) {
        return c == '/' || c == ']';
    }

    public boolean supportsPerl5EmbeddedComments() {
        return true;
    }

    public boolean supportsPossessiveQuantifiers() {
        return true;
    }

    public boolean supportsPythonConditionalRefs() {
        return false;
    }

    public boolean supportsNamedGroupSyntax(RegExpGroup group) {
        final RegExpGroup.Type groupType = group.getType();
        // Named and quoted named groups are accepted only outside Ruby 1.8; every other group type
        // is rejected.
        return ((groupType == RegExpGroup.Type.NAMED_GROUP || groupType == RegExpGroup.Type.QUOTED_NAMED_GROUP) && !isRuby18(group));
    }

    @NotNull
    public EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context) {
        return (isRuby18(context)) ? EMPTY_NAMED_GROUP_TYPES : SUPPORTED_NAMED_GROUP_TYPES;
    }

    public boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref) {
        return ref.isRubyNamedGroupRef() && !isRuby18(ref);
    }

    public boolean supportsExtendedHexCharacter(RegExpChar regExpChar) {
        return false;
    }

    public Lookbehind supportsLookbehind(@NotNull RegExpGroup lookbehindGroup) {
        return Lookbehind.VARIABLE_LENGTH_ALTERNATION;
    }

    public boolean isValidCategory(@NotNull final String category) {
        return myPropertiesProvider.isValidCategory(category);
    }

    /**
     * Returns null both for text that is not an int and for values above 100000, so a bound of
     * 100000 is accepted and 100001 is not.
     */
    public Integer getQuantifierValue(@NotNull RegExpNumber number) {
        try {
            int result = Integer.parseInt(number.getUnescapedText());
            if (result > 100000) {
                return null;
            } else {
                return result;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @NotNull
    public String[][] getAllKnownProperties() {
        return myPropertiesProvider.getAllKnownProperties();
    }

    @Nullable
    public String getPropertyDescription(@Nullable final String name) {
        return myPropertiesProvider.getPropertyDescription(name);
    }

    @NotNull
    public String[][] getKnownCharacterClasses() {
        return myPropertiesProvider.getKnownCharacterClasses();
    }

    /**
     * The reset-match boundary needs a known language level above Ruby 1.9 and is rejected when
     * the level cannot be found. The Unicode extended grapheme boundary is never supported, and
     * every other boundary type is.
     */
    public boolean supportsBoundary(final RegExpBoundary boundary) {
        final RegExpBoundary.Type type = boundary.getType();
        if (type == RegExpBoundary.Type.RESET_MATCH) {
            final LanguageLevel level = getLanguageLevel(boundary);
            return level != null && level.isGreaterThan(LanguageLevel.RUBY19);
        }

        return type != RegExpBoundary.Type.UNICODE_EXTENDED_GRAPHEME;
    }

    /**
     * An element whose level cannot be found counts as not Ruby 1.8, so it gets the newer syntax.
     */
    private static boolean isRuby18(RegExpElement element) {
        final LanguageLevel level = getLanguageLevel(element);
        return level != null && RubyVMOptions.getInstance().isRuby18Enabled(level);
    }

    /**
     * Returns null when the injection manager finds no host for the element.
     */
    @Nullable
    private static LanguageLevel getLanguageLevel(RegExpElement element) {
        final InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(element.getProject());
        final PsiLanguageInjectionHost host = injectedLanguageManager.getInjectionHost(element);
        if (host != null) {
            return RubyPsiUtil.getLanguageLevel(host);
        }

        return null;
    }
}
