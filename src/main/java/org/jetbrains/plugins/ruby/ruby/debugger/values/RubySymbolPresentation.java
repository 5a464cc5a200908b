/*
 * Renders a symbol as its name prefixed with a colon, in the Ruby symbol highlight colour; for
 * example the text "foo" displays as :foo.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;

public class RubySymbolPresentation extends XValuePresentation {
  private final String mySymbol;

  public RubySymbolPresentation(String value) {
    mySymbol = value;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer) {
    renderer.renderValue(":" + mySymbol, RubyHighlighter.SYMBOL);
  }
}
