/*
 * Abstract base for made-up symbols of type METHOD_MISSING, always named "method_missing", under
 * an optional parent. It reports itself as synthetic and as not resolvable.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;

public abstract class SyntheticMethodMissingSymbol extends SymbolImpl {
  protected SyntheticMethodMissingSymbol(@NotNull Project project, @Nullable Symbol parent) {
    super(project, "method_missing", Type.METHOD_MISSING, parent);
  }

  @Override
  public boolean isResolvable() {
    return false;
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }
}
