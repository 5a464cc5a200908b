// Stand-in for the host platform's com.intellij.embedding.LazyDelegateLexer.
package com.intellij.embedding;

public class LazyDelegateLexer {
}
