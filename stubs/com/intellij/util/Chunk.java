// Stand-in for the host platform's com.intellij.util.Chunk.
package com.intellij.util;

public class Chunk<T> {
}
