package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.annotations.NotNull;

/**
 * Menu action that generates attr_writer declarations.
 */
public class RubyGenerateWriterAction extends RubyGenerateInClassBase{
  @NotNull
  @Override
  protected RubyGeneratePropertyHandler getGenerateHandler() {
    return new RubyGenerateWriterHandler();
  }
}
