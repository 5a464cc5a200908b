// Stand-in for the spell checker's com.intellij.spellchecker.tokenizer.Tokenizer.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

/** Finds the texts of an element to spell-check and hands them to the consumer. */
public abstract class Tokenizer<T extends PsiElement> {
  public abstract void tokenize(T element, TokenConsumer consumer);
}
