package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

public class RubyPartialToolTipProvider {
}
