// Stand-in for the host platform's com.intellij.embedding.TemplateMasqueradingLexer.
package com.intellij.embedding;

public class TemplateMasqueradingLexer {
}
