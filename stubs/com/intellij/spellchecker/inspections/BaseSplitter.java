// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.inspections.BaseSplitter.
package com.intellij.spellchecker.inspections;

public class BaseSplitter {
}
