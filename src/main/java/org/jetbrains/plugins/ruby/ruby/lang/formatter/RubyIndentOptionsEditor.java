package org.jetbrains.plugins.ruby.ruby.lang.formatter;

public class RubyIndentOptionsEditor {
}
