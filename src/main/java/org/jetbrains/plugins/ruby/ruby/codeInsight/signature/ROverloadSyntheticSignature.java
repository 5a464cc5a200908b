package org.jetbrains.plugins.ruby.ruby.codeInsight.signature;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * One @overload of a method documented with YARD: its own parameters and documentation.
 */
public interface ROverloadSyntheticSignature {
  /**
   * The parameters as this overload states them, which toRMethodSymbol's symbol is built around.
   */
  @NotNull
  List<ArgumentInfo> getParametersInfo();

  @NotNull
  YARDMethodData getYardMethodData();

  /**
   * A method symbol for this overload that leads to the real method.
   */
  @NotNull
  RMethodSymbol toRMethodSymbol(@NotNull RMethod method);
}
