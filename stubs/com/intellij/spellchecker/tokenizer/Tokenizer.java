// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.tokenizer.Tokenizer.
package com.intellij.spellchecker.tokenizer;

public class Tokenizer<T> {
}
