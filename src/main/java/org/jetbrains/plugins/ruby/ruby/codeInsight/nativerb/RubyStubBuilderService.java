package org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb;

public class RubyStubBuilderService {
}
