// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.BundledDictionaryProvider.
package com.intellij.spellchecker;

public interface BundledDictionaryProvider {
}
