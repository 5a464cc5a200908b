// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.tokenizer.SpellcheckingStrategy.
package com.intellij.spellchecker.tokenizer;

public class SpellcheckingStrategy {
}
