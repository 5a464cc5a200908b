/*
 * A Ruby hash node in the debugger tree. It behaves as a composite value except for the hash icon
 * it supplies, and passes its construction arguments through unchanged, including whether the
 * value may be evaluated.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;

public final class RubyHashValue extends RubyCompositeValue {
  public RubyHashValue(Project project, XSourcePosition position, @NotNull String name,
                          @NotNull RubyValue descriptor, boolean canEvaluate, RubyStackFrame frame) {
    super(project, position, name, descriptor, canEvaluate, frame, RubyIcons.Ruby.Debugger.Db_hash);
  }
}
