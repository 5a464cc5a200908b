package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

public class RubyCommentsHelper {
}
