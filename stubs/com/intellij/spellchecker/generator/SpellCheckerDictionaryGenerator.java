// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.generator.SpellCheckerDictionaryGenerator.
package com.intellij.spellchecker.generator;

public class SpellCheckerDictionaryGenerator {
}
