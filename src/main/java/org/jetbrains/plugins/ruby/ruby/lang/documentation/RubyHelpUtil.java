package org.jetbrains.plugins.ruby.ruby.lang.documentation;

public class RubyHelpUtil {
}
