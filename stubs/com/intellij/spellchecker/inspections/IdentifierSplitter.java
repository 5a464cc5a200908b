// Stand-in for the spellchecker plug-in: com.intellij.spellchecker.inspections.IdentifierSplitter.
package com.intellij.spellchecker.inspections;

public class IdentifierSplitter {
}
