// Stand-in for the host platform's com.intellij.lang.LanguageParserDefinitions.
package com.intellij.lang;

public class LanguageParserDefinitions {
}
