// Stand-in for the host platform's com.intellij.lang.ParserDefinition.
package com.intellij.lang;

public interface ParserDefinition {
}
