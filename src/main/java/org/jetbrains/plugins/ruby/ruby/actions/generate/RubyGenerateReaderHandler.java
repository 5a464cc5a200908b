package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.plugins.ruby.RBundle;

/**
 * Supplies chooser title, empty-result hint and the READER kind to the shared logic.
 */
public class RubyGenerateReaderHandler extends RubyGeneratePropertyHandler {
  @Override
  public String getNothingFoundMessage() {
    return RBundle.message("refactoring.generate.methods.reader.cant.find");
  }

  @Override
  public String getTitle() {
    return RBundle.message("refactoring.generate.methods.reader");
  }

  @Override
  public RPropertyType getPropertyType() {
    return RPropertyType.READER;
  }
}
