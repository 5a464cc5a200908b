// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.inspections.WordSplitter.
package com.intellij.spellchecker.inspections;

public class WordSplitter {
}
