/*
 * Shows a Ruby symbol in the debugger. It takes the descriptor's presentation string, converts it
 * to the IDE encoding and hands it to RubySymbolPresentation, which adds the leading colon. Its
 * constructor takes the frame last and reorders the arguments for RubyPrimitiveValue, which
 * expects the frame second.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

public class RubySymbolValue extends RubyPrimitiveValue {
  public RubySymbolValue(Project project,
                         XSourcePosition position,
                         @NotNull String name,
                         @NotNull RubyValue value,
                         boolean canEvaluate,
                         RubyStackFrame frame) {
    super(project, frame, position, name, value, canEvaluate);
  }

  @NotNull
  @Override
  protected XValuePresentation getPresentation(@NotNull XValuePlace attributes) {
    // The place argument is not used, so a symbol renders the same wherever it appears.
    String symbol = RubyDebuggerSupportUtils.getRubyValuePresentationString(myValue);
    symbol = RubyDebuggerSupportUtils.convertToIdeEncoding(symbol);

    return new RubySymbolPresentation(symbol);
  }
}
