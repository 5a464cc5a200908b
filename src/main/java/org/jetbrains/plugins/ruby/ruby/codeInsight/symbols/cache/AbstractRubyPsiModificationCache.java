package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

public abstract class AbstractRubyPsiModificationCache<K,V> {
}
