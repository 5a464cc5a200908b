/*
 * Generate action whose handler declares attr_accessor for chosen instance variables of the
 * enclosing class.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.annotations.NotNull;

public class RubyGenerateAccessorAction extends RubyGenerateInClassBase{
  @NotNull
  @Override
  protected RubyGeneratePropertyHandler getGenerateHandler() {
    return new RubyGenerateAccessorHandler();
  }
}
