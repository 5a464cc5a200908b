package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent;

public class RIndentCOMPSTMT {
}
