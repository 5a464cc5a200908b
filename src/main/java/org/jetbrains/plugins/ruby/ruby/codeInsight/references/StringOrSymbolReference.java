package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

public abstract class StringOrSymbolReference {
}
