/*
 * Tells the platform how to lex and parse Ruby: it supplies a default-level lexer and parser, the
 * file element type, the token sets for whitespace, comments and string contents, and the mapping
 * from AST nodes to PSI elements. spaceExistenceTypeBetweenTokens decides, for two adjacent nodes,
 * whether a space may, must not, or must become a line break between them. Its checks run in a
 * fixed order and the first match decides.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyParserDefinition implements ParserDefinition, RubyElementTypes {

    // The type of the top-level element type.
    public static final IStubFileElementType FILE = new RubyFileElementType();

    @Override
    @NotNull
    public Lexer createLexer(final Project project) {
        // No file is known here, so LanguageLevel.DEFAULT is used; RubyFileElementType reparses
        // with the file's own level.
        return new RubyLexer(LanguageLevel.DEFAULT);
    }

    @Override
    public PsiParser createParser(final Project project) {
        return new RubyParser(LanguageLevel.DEFAULT);
    }

    @Override
    @NotNull
    public IFileElementType getFileNodeType() {
        return FILE;
    }

    @Override
    @NotNull
    public TokenSet getWhitespaceTokens() {
        return TokenBNF.tWHITESPACES;
    }

    @Override
    @NotNull
    public TokenSet getCommentTokens() {
        return TokenBNF.tCOMMENTS;
    }

    @Override
    @NotNull
    public TokenSet getStringLiteralElements() {
        return TokenBNF.tSTRING_LIKE_CONTENTS;
    }

    // Creates the PsiElement for an AST node.
    @Override
    @NotNull
    public PsiElement createElement(@NotNull final ASTNode node) {
        // Stub element types are tried first, then general Ruby element types; reparsable lazy
        // types get the platform's NULL_PSI_ELEMENT, and any other type falls back to a plain
        // RPsiElementBaseImpl.
        final IElementType type = node.getElementType();
        if (type instanceof RubyStubElementType) {
            return ((RubyStubElementType) type).createElement(node);

        }
        else if (type instanceof RubyElementType) {
            return ((RubyElementType) type).createElement(node);

        } else if (type instanceof RubyReparsableType){
            return PsiUtilCore.NULL_PSI_ELEMENT;
        }
        return new RPsiElementBaseImpl(node);
    }

    @Override
    public PsiFile createFile(final FileViewProvider viewProvider) {
        return new RFileImpl(viewProvider);
    }

    @Override
    public SpaceRequirements spaceExistenceTypeBetweenTokens(final ASTNode left, final ASTNode right) {
        // Nothing may be inserted before an end-of-line token.
        if (right.getElementType() == RubyTokenTypes.tEOL) {
            return SpaceRequirements.MUST_NOT;
        }
        // Text inside a string literal is literal, so nothing may be inserted next to the opening
        // quote, the string content or the closing token.
        if (left.getElementType() == RubyTokenTypes.tDOUBLE_QUOTED_STRING_BEG || left.getElementType() == RubyTokenTypes.tSTRING_CONTENT ||
                right.getElementType() == RubyTokenTypes.tSTRING_CONTENT || right.getElementType() == RubyTokenTypes.tSTRING_END) {

            return SpaceRequirements.MUST_NOT;
        }
        // The same holds just after an interpolation start token and just before its end token.
        if (left.getElementType() == RubyTokenTypes.tSTRING_DBEG || right.getElementType() == RubyTokenTypes.tSTRING_DEND) {
            return SpaceRequirements.MUST_NOT;
        }
        // A line comment runs to the end of the line, so whatever follows it needs a line break.
        if (left.getElementType() == RubyTokenTypes.TLINE_COMMENT) {
            return SpaceRequirements.MUST_LINE_BREAK;
        }
        // If left belongs to a statement that does not contain right, they are in different
        // statements and need a line break; for example, a = 1 followed by b = 2.
        final PsiElement element = left.getPsi();
        final RPsiElement statement = RubyPsiUtil.getStatement(element);
        if (statement != null && !PsiTreeUtil.isAncestor(statement, right.getPsi(), false)) {
            return SpaceRequirements.MUST_LINE_BREAK;
        }
        // The scope operator sticks to its neighbours; this is checked only after the statement
        // rule above.
        if (left.getElementType() == RubyTokenTypes.tCOLON2 || right.getElementType() == RubyTokenTypes.tCOLON2) {
            return SpaceRequirements.MUST_NOT;
        }

        return SpaceRequirements.MAY;
    }
}
