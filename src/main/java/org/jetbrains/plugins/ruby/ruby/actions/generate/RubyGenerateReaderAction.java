package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that generates attr_reader declarations.
 */
public class RubyGenerateReaderAction extends RubyGenerateInClassBase{
  @NotNull
  @Override
  protected RubyGeneratePropertyHandler getGenerateHandler() {
    return new RubyGenerateReaderHandler();
  }
}
