// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.inspections.TextSplitter.
package com.intellij.spellchecker.inspections;

public class TextSplitter {
}
