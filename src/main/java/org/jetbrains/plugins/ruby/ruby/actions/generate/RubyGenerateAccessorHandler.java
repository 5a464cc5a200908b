/*
 * Supplies the accessor variant of the property generator: the chooser title, the hint shown when
 * no field qualifies, and ACCESSOR as the declaration kind.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import org.jetbrains.plugins.ruby.RBundle;

public class RubyGenerateAccessorHandler extends RubyGeneratePropertyHandler {
  @Override
  public String getNothingFoundMessage() {
    return RBundle.message("refactoring.generate.methods.accessor.cant.find");
  }

  @Override
  public String getTitle() {
    return RBundle.message("refactoring.generate.methods.accessor");
  }

  @Override
  public RPropertyType getPropertyType() {
    return RPropertyType.ACCESSOR;
  }
}
