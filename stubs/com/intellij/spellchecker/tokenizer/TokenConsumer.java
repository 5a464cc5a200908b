// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.tokenizer.TokenConsumer.
package com.intellij.spellchecker.tokenizer;

public class TokenConsumer {
}
