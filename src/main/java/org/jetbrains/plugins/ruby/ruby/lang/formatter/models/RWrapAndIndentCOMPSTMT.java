package org.jetbrains.plugins.ruby.ruby.lang.formatter.models;

public interface RWrapAndIndentCOMPSTMT {
}
