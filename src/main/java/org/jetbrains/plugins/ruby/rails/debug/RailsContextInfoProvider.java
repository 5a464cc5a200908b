/*
 * Gives the Ruby debugger extra expressions to evaluate for a scope. The scope's file is mapped to
 * a Rails controller, and only controller files add "params" to the evaluated expressions.
 */
package org.jetbrains.plugins.ruby.rails.debug;

import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsContextInfoProvider implements RubyDebuggerSupportUtils.ContextInfoProvider {

  @Override
  @NotNull
  public List<String> getEvaluateExpression(final RContainer scope, XSourcePosition position) {
    PsiFile file = scope.getContainingFile();
    // When the file does not map to a controller, such as a model or a plain Ruby file, the result
    // is an empty list, so nothing extra is evaluated.
    RailsController controller = RailsController.fromFile(file);
    if (controller != null) {
      return Collections.singletonList("params");
    }
    return Collections.emptyList();
  }
}
