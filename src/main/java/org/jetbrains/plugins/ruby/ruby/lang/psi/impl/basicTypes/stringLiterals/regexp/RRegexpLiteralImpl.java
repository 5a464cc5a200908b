/*
 * PSI node for a Ruby regexp literal. It reports its type as the Regexp class and serves as an
 * injection host, so a regexp language can be embedded in its content. Delimiter hooks let the
 * shared string-literal base find the regexp opening and closing tokens. updateText rebuilds the
 * node when injected text is edited, and the escaper from createLiteralTextEscaper maps offsets
 * between host text and the decoded pattern.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;

public class RRegexpLiteralImpl extends RStringLiteralBase implements RRegexpLiteral, PsiLanguageInjectionHost {
    public RRegexpLiteralImpl(ASTNode astNode) {
        super(astNode);
    }

    @NotNull
    public RType getType() {
        return RTypeFactory.createTypeClassName("Regexp", this);
    }

    /**
     * True when the token belongs to the regexp opening-token set, which lets the base class find
     * where the literal starts.
     */
    protected boolean isBeginning(@Nullable IElementType elementType) {
        return TokenBNF.tREGEXP_BEGINNINGS.contains(elementType);
    }

    protected boolean isEnding(@Nullable IElementType elementType) {
        return RubyTokenTypes.tREGEXP_END == elementType;
    }

    public boolean isValidHost() {
        return true;
    }

    /**
     * Parses the new full text as an expression in this element's context and swaps its node into
     * the parent in place of this one. The returned PSI is the new node, because this element is
     * detached afterwards.
     */
    public PsiLanguageInjectionHost updateText(@NotNull String s) {
        final ASTNode node = getNode();
        final ASTNode parent = node.getTreeParent();

        RExpression expr = RubyElementFactory.createExpressionFromText(this, s);
        final ASTNode outerNode = expr.getNode();
        assert outerNode != null;
        parent.replaceChild(node, outerNode);

        return (RRegexpLiteralImpl) outerNode.getPsi();
    }

    @NotNull
    public LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
        return new RegexpLiteralTextEscaper(this);
    }
}
