/*
 * Maps a debugger variable to the RubyDebugValue subclass that fits it. Hash-item metadata is
 * checked first, then the runtime type name for Array, Symbol and Hash, then the hash-value flag,
 * then the number and string core types, with the generic value as fallback. It also builds a
 * lazily filled group of global variables that reads globals from the debugger proxy on a pooled
 * thread and leaves out names already shown.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.CoreTypes;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyHashItemInfo;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;
import org.rubyforge.debugcommons.model.RubyVariableInfo;

public class RubyDebugValueFactory {
  /**
   * The logger is registered under RubyStackFrame, so its messages appear in that class's
   * category.
   */
  private static final Logger LOG = Logger.getInstance(RubyStackFrame.class);

  /**
   * Holds only static methods and is never instantiated.
   */
  private RubyDebugValueFactory() {
  }

  @NotNull
  public static RubyDebugValue create(final Project project,
                                      final XSourcePosition position,
                                      final RubyStackFrame frame,
                                      @NotNull final String name,
                                      @NotNull final RubyVariable rubyVariable,
                                      final boolean canEvaluate) {
    RubyValue value = rubyVariable.getValue();
    RubyVariableInfo variableInfo = rubyVariable.getVariableInfo();
    // Hash entries carrying key and value info become RubyHashItemValue whatever their value's
    // type; canEvaluate is not passed on for them.
    if (variableInfo instanceof RubyHashItemInfo) {
      RubyHashItemInfo hashItemInfo = (RubyHashItemInfo)variableInfo;
      return new RubyHashItemValue(project, position, name, value, frame, hashItemInfo.getKeyInfo(), hashItemInfo.getValueInfo());
    }

    String typeName = value.getReferenceTypeName();

    if ("Array".equals(typeName)) return new RubyArrayValue(project, position, name, value, canEvaluate, frame);
    if ("Symbol".equals(typeName)) return new RubySymbolValue(project, position, name, value, canEvaluate, frame);
    if ("Hash".equals(typeName)) return new RubyHashValue(project, position, name, value, canEvaluate, frame);
    // Checked after the type names, so a hash value of type Array becomes a RubyArrayValue, not a
    // hash item.
    if (rubyVariable.isHashValue()) return new RubyHashItemValue(project, position, name, value, frame);

    // Numbers are matched before strings, and the first matching name in CoreTypes wins.
    for (String type : CoreTypes.Numbers) {
      if (type.equals(typeName)) return new RubyPrimitiveValue(project, frame, position, name, value, canEvaluate);
    }

    for (String type : CoreTypes.Strings) {
      if (type.equals(typeName)) return new RubyStringValue(project, position, frame, name, value, canEvaluate);
    }

    return new RubyDebugValue(project, position, name, value, canEvaluate, frame);
  }

  public static XValueGroup createGlobalVariables(final Project project,
                                                  final XSourcePosition position,
                                                  final RubyDebuggerProxy debuggerProxy,
                                                  final Set<String> globalsProcessed,
                                                  final RubyStackFrame frame) {
    // Globals are not read until the group is expanded.
    return new XValueGroup(RBundle.message("ruby.debugger.global.variables")) {
      public void computeChildren(@NotNull final XCompositeNode node) {
        com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
          List<RubyVariable> globals2Show = new ArrayList<>();
          try {
            for (RubyVariable variable : debuggerProxy.readGlobalVariables()) {
              // Names in globalsProcessed are already shown elsewhere, so they are filtered out to
              // avoid duplicates.
              if (!globalsProcessed.contains(variable.getName())) {
                globals2Show.add(variable);
              }
            }
          }
          catch (RubyDebuggerException e) {
            // On failure, globals collected before the exception are kept, and the node is still
            // filled, possibly with none.
            LOG.info(e);
          }
          RubyVariable[] variables = globals2Show.toArray(new RubyVariable[0]);
          RubyDebuggerSupportUtils.addRubyVariablesToNode(project, position, node, variables, frame, true);
        });
      }
    };
  }
}
