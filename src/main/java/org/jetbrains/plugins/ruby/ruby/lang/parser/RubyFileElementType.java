/*
 * Defines the stub-capable element type for a whole Ruby file and parses its text on demand.
 * parseContents reads the language level from the file's PSI and builds a RubyLexer and RubyParser
 * for that level. It then runs the parser over the node's characters and returns the first child
 * of the resulting tree as the file's content.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyFileElementType extends IStubFileElementType {
    /**
     * Reported through getStubVersion, which the platform compares with stored stubs to decide
     * whether they still match the current stub format.
     */
    public static final int STUB_VERSION = 146;

    public RubyFileElementType() {
        super("ruby.FILE", RubyLanguage.INSTANCE);
    }

    /**
     * Lets subclasses keep the same debug name while binding the type to another language.
     */
    protected RubyFileElementType(final Language language) {
        super("ruby.FILE", language);
    }

    public int getStubVersion() {
        return STUB_VERSION;
    }

    @Override
    public ASTNode parseContents(@NotNull final ASTNode chameleon) {
        final FileElement node = (FileElement) chameleon;
        final LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(node.getPsi());
        final RubyLexer lexer = new RubyLexer(languageLevel);
        final Project project = chameleon.getPsi().getProject();
        final PsiBuilderFactory factory = PsiBuilderFactory.getInstance();
        final PsiBuilder builder = factory.createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
        final PsiParser parser = new RubyParser(languageLevel);
        final ASTNode parsed = parser.parse(this, builder);
        // The parser gets this type as its root, so the tree it builds is topped by an extra node
        // of this type; returning that node's first child avoids nesting a second file node under
        // the chameleon.
        return parsed.getFirstChildNode();
    }
}
