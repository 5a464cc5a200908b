/*
 * Shows a Ruby array in the debugger by handing everything to RubyCompositeValue with the array
 * icon. Its only change to the shared child listing is reporting the elements as already sorted.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

/**
 * Debugger value of a Ruby array; its elements are shown in their original order
 */
public final class RubyArrayValue extends RubyCompositeValue {

  public RubyArrayValue(final Project project,
                        final XSourcePosition position,
                        @NotNull final String name,
                        @NotNull final RubyValue value,
                        final boolean canEvaluate,
                        final RubyStackFrame frame) {
    super(project, position, name, value, canEvaluate, frame, AllIcons.Debugger.Db_array);
  }


  /**
   * Returning true passes alreadySorted as true to addRubyVariablesToNode, so elements stay in
   * index order.
   */
  @Override
  protected boolean alreadySorted() {
    return true;
  }
}
