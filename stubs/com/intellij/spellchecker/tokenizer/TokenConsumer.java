// Stand-in for the spell checker's com.intellij.spellchecker.tokenizer.TokenConsumer.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;

/** Takes the texts that tokenizers find, with the splitter that cuts them into words. */
public abstract class TokenConsumer {
  public abstract void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange rangeToCheck,
                                    Splitter splitter);

  /** The element's whole text. */
  public void consumeToken(PsiElement element, Splitter splitter) {
    String text = element.getText();
    consumeToken(element, text, false, 0, TextRange.allOf(text), splitter);
  }

  public void consumeToken(PsiElement element, boolean useRename, Splitter splitter) {
    String text = element.getText();
    consumeToken(element, text, useRename, 0, TextRange.allOf(text), splitter);
  }
}
