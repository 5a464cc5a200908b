/*
 * Chooses how each Ruby PSI element is spellchecked. Symbols, classes, modules, alias statements
 * and methods get the empty tokenizer, so these container elements yield no words themselves.
 * Identifiers, constants, fids, fnames, fields and global variables are checked as whole names
 * through RubyIdentifierSplitter. Regex content goes through the escape-aware splitter,
 * string-like contents are checked as plain text, and anything else falls back to the base
 * strategy.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RubySpellcheckerStrategy extends SpellcheckingStrategy {

  public static final Tokenizer<PsiElement> NAMED_ELEMENT_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
      String text = element.getText();
      if (text != null) {
        consumer.consumeToken(element, text, true, 0, TextRange.allOf(text),
                              RubyIdentifierSplitter.getInstance());
      }
    }
  };

  /**
   * Only the element and the escape-aware splitter are passed; the text is read just to skip
   * elements whose text is null.
   */
  private static final Tokenizer<PsiElement> STRING_WITH_ESCAPING_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
      String text = element.getText();
      if (text != null) {
        consumer.consumeToken(element, StringWithEscapingSplitter.getInstance());
      }
    }
  };

  @Override
  @NotNull
  public Tokenizer getTokenizer(PsiElement element) {
    // These type checks come first and need no AST node.
    if (element instanceof RSymbol || element instanceof RClass || element instanceof RModule
        || element instanceof RAliasStatement || element instanceof RMethod) {
      return EMPTY_TOKENIZER;
    }

    if (element instanceof RIdentifier || element instanceof RConstant || element instanceof RFid
        || element instanceof RFName || element instanceof RField || element instanceof RGlobalVariable) {
      return NAMED_ELEMENT_TOKENIZER;
    }

    // Elements reaching this point must have an AST node, since the result of getNode is used
    // without a null check.
    ASTNode node = element.getNode();
    IElementType elementType = node.getElementType();

    // Regex content is tested before the string-like set, so if that set also held this type the
    // escape-aware splitter would still be used.
    if (elementType == RubyTokenTypes.tREGEXP_CONTENT) {
      return STRING_WITH_ESCAPING_TOKENIZER;
    }

    if (TokenBNF.tSTRING_LIKE_CONTENTS.contains(elementType)) {
      return TEXT_TOKENIZER;
    }

    return super.getTokenizer(element);
  }
}
