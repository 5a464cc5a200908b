package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

public class RubyWrapProcessor {
}
