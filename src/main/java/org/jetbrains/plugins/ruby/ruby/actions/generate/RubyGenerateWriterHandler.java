package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.plugins.ruby.RBundle;

/**
 * Supplies chooser title, empty-result hint and the WRITER kind to the shared logic.
 */
public class RubyGenerateWriterHandler extends RubyGeneratePropertyHandler {
  @Override
  public String getNothingFoundMessage() {
    return RBundle.message("refactoring.generate.methods.writer.cant.find");
  }

  @Override
  public String getTitle() {
    return RBundle.message("refactoring.generate.methods.writer");
  }

  @Override
  public RPropertyType getPropertyType() {
    return RPropertyType.WRITER;
  }
}
