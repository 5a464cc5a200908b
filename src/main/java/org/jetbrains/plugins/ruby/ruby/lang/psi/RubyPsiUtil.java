package org.jetbrains.plugins.ruby.ruby.lang.psi;

public class RubyPsiUtil {
}
