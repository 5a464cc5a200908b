/*
 * A single-method callback that is handed an RCallArguments describing a call.
 */
package org.jetbrains.plugins.ruby.ruby.interpret;

public interface PsiCallable {
  void processCall(RCallArguments args);
}
