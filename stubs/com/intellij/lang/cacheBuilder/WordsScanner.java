// Stand-in for the host platform's com.intellij.lang.cacheBuilder.WordsScanner.
package com.intellij.lang.cacheBuilder;

public class WordsScanner {
}
