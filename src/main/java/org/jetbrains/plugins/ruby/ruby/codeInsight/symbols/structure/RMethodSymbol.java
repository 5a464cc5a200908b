/*
 * Extends the callable contract for methods with a required visibility. It also has optional
 * extras (annotation data, synthetic overloads, inherited YARD tags), whose default is null or an
 * empty list.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public interface RMethodSymbol extends CallableSymbol {
  @NotNull
  Visibility getVisibility();

  @Nullable
  default MethodAnnotationData getAnnotationData() {
    return null;
  }

  @NotNull
  default List<? extends RMethodSymbol> getSyntheticOverloads() {
    return Collections.emptyList();
  }

  @NotNull
  default List<? extends YARDTag> getInheritedYARDTags() {
    return Collections.emptyList();
  }
}
