// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.BaseFilterLexer.
package com.intellij.psi.impl.cache.impl;

public class BaseFilterLexer {
}
