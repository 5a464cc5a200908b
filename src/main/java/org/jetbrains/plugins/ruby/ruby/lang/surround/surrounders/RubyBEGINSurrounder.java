package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

public class RubyBEGINSurrounder {
}
