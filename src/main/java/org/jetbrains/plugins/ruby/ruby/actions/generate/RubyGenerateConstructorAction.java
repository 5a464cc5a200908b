/*
 * Generate action backed by a handler that rejects every class, so update always hides it.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.annotations.NotNull;

public class RubyGenerateConstructorAction extends RubyGenerateInClassBase {
  @NotNull
  @Override
  protected RubyGeneratePropertyHandler getGenerateHandler() {
    return new RubyGenerateConstructorHandler();
  }
}
