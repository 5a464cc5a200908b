package org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent;

/*
Represents marker interface, so use instanceof for check: the compound statement of such an element is indented.
*/
public interface RIndentCOMPSTMT {
}
