// Stand-in for the host platform's com.intellij.embedding.EmbeddedLazyParseableElementType.
package com.intellij.embedding;

public class EmbeddedLazyParseableElementType {
}
