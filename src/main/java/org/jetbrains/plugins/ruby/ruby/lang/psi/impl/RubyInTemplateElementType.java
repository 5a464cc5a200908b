/*
 * Defines the file-level stub element type for Ruby code embedded in templates, and parses such a
 * lazily parsed node into a Ruby tree when its contents are needed. The language level is taken
 * from the node's PSI and passed to the abstract factories, which produce a matching lexer and
 * parser. The parser then runs over the node's own text. Subclasses supply the lexer, the parser
 * and a per-node filter predicate.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RubyInTemplateElementType extends IStubFileElementType {
    public RubyInTemplateElementType(@NonNls String debugName) {
        super(debugName, RubyLanguage.INSTANCE);
    }

    @NotNull
    public ASTNode parseContents(@NotNull ASTNode chameleon) {
        final PsiBuilderFactory factory = PsiBuilderFactory.getInstance();

        // The level is resolved once and handed to both factories, so the lexer and parser are
        // built for the same level.
        final LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(chameleon.getPsi());
        final Lexer lexer = createLexer(languageLevel);
        final Project project = chameleon.getPsi().getProject();
        // The builder reads only the chameleon's characters, so offsets in the new tree are
        // relative to this node's text.
        final PsiBuilder builder = factory.createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
        final RubyParser parser = createParser(languageLevel);
        // parse builds a root of this element type around the parsed content, and only that root's
        // first child is handed back as the node's contents.
        final ASTNode node = parser.parse(this, builder).getFirstChildNode();

        return node;
    }

    @NotNull
    public abstract RubyParser createParser(@NotNull final LanguageLevel languageLevel);

    @NotNull
    public abstract Lexer createLexer(@NotNull final LanguageLevel languageLevel);

    /**
     * Abstract per-node predicate left to subclasses; parseContents does not call it.
     */
    public abstract boolean isFilterContent(@NotNull ASTNode node);
}
