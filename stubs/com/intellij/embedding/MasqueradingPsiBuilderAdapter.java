// Stand-in for the host platform's com.intellij.embedding.MasqueradingPsiBuilderAdapter.
package com.intellij.embedding;

public class MasqueradingPsiBuilderAdapter {
}
