// Stand-in for the host platform's com.intellij.embedding.MasqueradingLexer.
package com.intellij.embedding;

public class MasqueradingLexer {
}
