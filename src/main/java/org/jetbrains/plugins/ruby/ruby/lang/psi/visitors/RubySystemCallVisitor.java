package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Ruby visitor that tells the calls of Kernel's loading methods (require, require_relative,
 * load) apart: they go to {@link #visitRequireCall(RCall)}, every other call to the plain
 * {@link #visitRCall(RCall)}.
 */
public class RubySystemCallVisitor extends RubyElementVisitor {
  @Override
  public void visitRCall(final RCall rCall) {
    if (isRequireCall(rCall)) {
      visitRequireCall(rCall);
    }
    else {
      // Every call that is not a loading method takes the ordinary call path.
      super.visitRCall(rCall);
    }
  }

  /**
   * Called for require, require_relative and load calls; by default visited as any call.
   */
  public void visitRequireCall(final RCall rCall) {
    super.visitRCall(rCall);
  }

  /**
   * Only the command name is compared, with the literal first so a null command never matches.
   */
  private static boolean isRequireCall(final RCall rCall) {
    final String command = rCall.getCommand();
    return "require".equals(command) || "require_relative".equals(command) || "load".equals(command);
  }
}
