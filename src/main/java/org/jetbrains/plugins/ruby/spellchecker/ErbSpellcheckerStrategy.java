/*
 * Picks the spellchecking tokenizer for ERB elements: elements whose token type is one of the ERB
 * comment tokens are checked as plain text, and all others, including elements without an AST
 * node, go to the base strategy.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

public class ErbSpellcheckerStrategy extends SpellcheckingStrategy {
  @Override
  public @NotNull Tokenizer getTokenizer(PsiElement e) {
    ASTNode node = e.getNode();
    if (node != null) {
      IElementType type = node.getElementType();
      if (ERbTokenTypes.RHTML_ALL_COMMENT_TOKENS.contains(type)) {
        return TEXT_TOKENIZER;
      }
    }
    return super.getTokenizer(e);
  }
}
