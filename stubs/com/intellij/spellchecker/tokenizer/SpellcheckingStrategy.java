// Stand-in for the spell checker's com.intellij.spellchecker.tokenizer.SpellcheckingStrategy.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.TextSplitter;

/** A language's choice of tokenizer for each element. */
public class SpellcheckingStrategy {
  public static final ExtensionPointName<SpellcheckingStrategy> EP_NAME = ExtensionPointName.create("com.intellij.spellchecker.support");

  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
    }
  };

  public static final Tokenizer<PsiElement> TEXT_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
      consumer.consumeToken(element, TextSplitter.getInstance());
    }
  };

  /** Comments are checked as text; other elements are not checked. */
  public Tokenizer getTokenizer(PsiElement element) {
    // Declared names are never checked in this stub, unlike the platform's strategy, which
    // tokenizes named declarations too.
    return element instanceof PsiComment ? TEXT_TOKENIZER : EMPTY_TOKENIZER;
  }
}
