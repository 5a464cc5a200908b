/*
 * Base for Ruby element types whose contents are parsed lazily and can be reparsed on their own.
 * doParseContents builds an RBuilder, opens one marker and lets the subclass's parseNode consume
 * the leading part. It then parses the remaining statements up to end of file, passes trailing
 * line ends, whitespace and comments, and closes the marker with this type; the first child of the
 * result replaces the chameleon. Inside a file whose content type is a RubyInTemplateElementType,
 * non-filter chameleons get their lexer and parser from that template type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IReparseableElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyInTemplateElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RubyReparsableType extends IReparseableElementType {

    public RubyReparsableType(@NonNls String debugName) {
        super(debugName, RubyLanguage.INSTANCE);
    }

    @Override
    protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
        final RBuilder rBuilder = initRBuilder(chameleon, psi);
        RMarker m = rBuilder.mark();
        parseNode(rBuilder);
        // Statements are parsed until tEOF, so the node covers everything after what parseNode
        // consumed.
        COMPSTMT.parseSTMTS(rBuilder, TokenSet.create(RubyTokenTypes.tEOF));
        // Trailing line ends, whitespace and comments are passed before the marker closes, so no
        // tokens remain after it.
        rBuilder.passEOLs();
        rBuilder.passWhiteSpacesAndComments();
        m.done(this);
        return rBuilder.getTreeBuilt().getFirstChildNode();
    }

    private RBuilder initRBuilder(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
        final Project project = psi.getProject();
        PsiFile elementWithTemplate = psi.getContainingFile();
        LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(psi);
        // Both stay null unless the template branch sets them; with a null parser a plain
        // RBuilderImpl is created instead of the template parser's builder.
        Lexer lexer = null;
        RubyParser parser = null;
        if (elementWithTemplate instanceof PsiFileImpl
                && ((PsiFileImpl) elementWithTemplate).getContentElementType() instanceof RubyInTemplateElementType) {
            RubyInTemplateElementType rubyInTemplateElementType = (RubyInTemplateElementType) ((PsiFileImpl) elementWithTemplate).getContentElementType();
            // Filter content takes the default path.
            if (!rubyInTemplateElementType.isFilterContent(chameleon)) {
                RubyInTemplateElementType lazyParseable = (RubyInTemplateElementType) ((PsiFileImpl) elementWithTemplate).getContentElementType();
                lexer = lazyParseable.createLexer(languageLevel);
                parser = lazyParseable.createParser(languageLevel);
            }
        }
        Language languageForParser = getLanguageForParser(psi);
        final PsiBuilder psiBuilder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, languageForParser, chameleon.getChars());
        if (parser != null) {
            return parser.createBuilder(psiBuilder);
        } else {
            return new RBuilderImpl(psiBuilder, languageLevel);
        }
    }

    /**
     * Called right after the outer marker opens and before the statement loop, so whatever it
     * parses becomes the first children of the node.
     */
    protected abstract void parseNode(@NotNull RBuilder rBuilder);

}
