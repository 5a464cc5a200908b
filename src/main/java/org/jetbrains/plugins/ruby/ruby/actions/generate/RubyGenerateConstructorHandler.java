/*
 * Handler that reports itself invalid for every class, so the action that uses it stays hidden. It
 * returns null for its title, its nothing-found message and its property type.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RubyGenerateConstructorHandler extends RubyGeneratePropertyHandler {
  @Override
  public boolean isValidFor(@NotNull Editor editor, @NotNull RClass rClass) {
    return false;
  }

  @Override
  public String getNothingFoundMessage() {
    return null;
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public RPropertyType getPropertyType() {
    return null;
  }
}
