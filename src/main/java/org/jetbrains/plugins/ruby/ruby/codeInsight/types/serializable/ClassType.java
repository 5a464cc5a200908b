/*
 * Describes a serializable type whose kind is CLASS, whose symbol type is Type.CLASS and whose
 * name is "Class", passing the wrapped type unchanged to ModuleType's constructor.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

public class ClassType extends ModuleType{
  public ClassType (final SerializableType originalType) {
    super(originalType);
  }

  @NotNull
  @Override
  SerializableTypeKind getKind() {
    return SerializableTypeKind.CLASS;
  }

  @Override
  @NotNull
  protected Type getType() {
    return Type.CLASS;
  }

  @Override
  @NotNull
  protected String getName() {
    return "Class";
  }

}
