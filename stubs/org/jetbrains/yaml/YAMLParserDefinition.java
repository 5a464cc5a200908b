// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLParserDefinition.
package org.jetbrains.yaml;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

/**
 * Makes YAML files for the host. The file reads its own tree (YAMLFileImpl); the lexer and parser
 * given here only split the text into lines, for the host's other uses of them.
 */
public class YAMLParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("YAML_TEXT", YAMLLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    // One token a line, all of one type, where the YAML plug-in's lexer gives keys, values,
    // indents and comments as separate tokens.
    return new LineLexer(TEXT);
  }

  @Override
  public PsiParser createParser(Project project) {
    // The tree is one flat node over the line tokens; structure comes only from YAMLFileImpl, not
    // from this parser as in the plug-in.
    return (root, builder) -> {
      PsiBuilder.Marker marker = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      marker.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    // No comment tokens here, though the YAML plug-in's definition lists its # comments.
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new YAMLFileImpl(viewProvider);
  }

  /** One token a line (its line break included), all of one type. */
  public static class LineLexer extends LexerBase {
    private final IElementType myType;
    private CharSequence myBuffer = "";
    private int myEnd;
    private int myStart;
    private int myTokenEnd;

    public LineLexer(IElementType type) {
      myType = type;
    }

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
      myBuffer = buffer;
      myEnd = endOffset;
      myTokenEnd = startOffset;
      advance();
    }

    @Override
    public int getState() {
      return 0;
    }

    @Override
    public IElementType getTokenType() {
      return myStart < myEnd ? myType : null;
    }

    @Override
    public int getTokenStart() {
      return myStart;
    }

    @Override
    public int getTokenEnd() {
      return myTokenEnd;
    }

    @Override
    public void advance() {
      myStart = myTokenEnd;
      int i = myStart;
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      myTokenEnd = Math.min(i + 1, myEnd);
    }

    @Override
    public CharSequence getBufferSequence() {
      return myBuffer;
    }

    @Override
    public int getBufferEnd() {
      return myEnd;
    }
  }
}
