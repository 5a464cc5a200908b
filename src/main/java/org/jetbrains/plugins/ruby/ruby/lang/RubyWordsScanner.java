package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.cacheBuilder.WordsScanner;

/**
 * Splits Ruby text into the words that the find-usages index keeps.
 */
public class RubyWordsScanner extends WordsScanner {
}
