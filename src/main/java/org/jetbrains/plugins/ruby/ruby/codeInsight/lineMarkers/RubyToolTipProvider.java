package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

public abstract class RubyToolTipProvider {
}
