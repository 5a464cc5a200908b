// Stand-in for the host platform's com.intellij.embedding.EmbeddingUtil.
package com.intellij.embedding;

public class EmbeddingUtil {
}
