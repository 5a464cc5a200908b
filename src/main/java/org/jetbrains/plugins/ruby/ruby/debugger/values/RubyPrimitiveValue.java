/*
 * Base for Ruby values shown with the platform's primitive icon; string and symbol values extend
 * it. Its parameter order differs from the superclass's: frame comes second here but last in the
 * super call, so subclasses must pass frame before position.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

public class RubyPrimitiveValue extends RubyDebugValue {
  public RubyPrimitiveValue(Project project,
                            RubyStackFrame frame,
                            XSourcePosition position,
                            @NotNull String name,
                            @NotNull RubyValue value,
                            boolean canEvaluate) {
    super(project, position, name, value, canEvaluate, frame, AllIcons.Debugger.Db_primitive);
  }
}
