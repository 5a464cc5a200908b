// Stand-in for the spell checker's com.intellij.spellchecker.BundledDictionaryProvider.
package com.intellij.spellchecker;

import com.intellij.openapi.extensions.ExtensionPointName;

/** Names the dictionary resources that a plug-in ships. */
public interface BundledDictionaryProvider {
  ExtensionPointName<BundledDictionaryProvider> EP_NAME = ExtensionPointName.create("com.intellij.spellchecker.bundledDictionaryProvider");

  String[] getBundledDictionaries();
}
