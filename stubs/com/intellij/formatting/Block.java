// Stand-in for the host platform's com.intellij.formatting.Block.
package com.intellij.formatting;

public interface Block {
}
