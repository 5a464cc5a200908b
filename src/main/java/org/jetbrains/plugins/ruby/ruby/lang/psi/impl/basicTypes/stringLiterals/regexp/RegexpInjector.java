/*
 * Decides where, and which regexp language, to inject into Ruby regexp literals. For a literal
 * without interpolation it collects the content and escape-sequence child tokens and measures one
 * range starting at the first of them. It then registers that range with either the standard
 * regexp language or the Ruby 1.9 one, chosen by whether Ruby 1.8 is enabled at the host's
 * language level.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.intellij.lang.regexp.RegExpLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RegexpInjector implements LanguageInjector {
    private final TokenSet CONTENT_SET = TokenSet.create(RubyTokenTypes.tREGEXP_CONTENT, RubyTokenTypes.tESCAPE_SEQUENCE);

    public void getLanguagesToInject(final @NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
        if (host instanceof RRegexpLiteral) {
            if (PsiTreeUtil.getChildOfType(host, RExpressionSubstitution.class) != null) {
                return;  // do not inject into regexp with substitution
            }

            final ASTNode hostNode = host.getNode();
            if (hostNode == null) return;

            final ASTNode[] children = hostNode.getChildren(CONTENT_SET);
            // The range starts at the first content token and spans the summed lengths of all
            // content tokens, so the tokens are taken as adjacent. For /ab\d/ at offset 10,
            // content starts at 11 with lengths 2 and 2, which gives the host-relative range 1 to
            // 5.
            if (children.length > 0) {
                final int startOffset = children[0].getStartOffset();
                int len = 0;
                for (ASTNode child : children) {
                    len += child.getTextLength();
                }
                // When the content tokens have no text at all, no place is registered.
                if (len > 0) {
                    final int offset = startOffset - hostNode.getStartOffset();
                    final LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(host);
                    final Language language = RubyVMOptions.getInstance().isRuby18Enabled(languageLevel)
                            ? RegExpLanguage.INSTANCE
                            : Ruby19RegexpLanguage.INSTANCE;
                    injectionPlacesRegistrar.addPlace(language, new TextRange(offset, offset + len), null, null);
                }
            }
        }
    }
}
