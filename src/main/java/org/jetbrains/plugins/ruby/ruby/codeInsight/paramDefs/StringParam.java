/*
 * Accepts a call argument only when it is a string literal, and otherwise reports it as not
 * applicable, with "String" as the expected kind. A single shared instance is exposed through
 * getInstance.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public final class StringParam extends ParamDef {

  /**
   * Holds no state, so one instance serves every call.
   */
  private static final StringParam INSTANCE = new StringParam();

  @Override
  public @NotNull InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();

    if (!(element instanceof RStringLiteral)) {
      return InspectionResult.createNotApplicableResult(element, "String");
    }

    return InspectionResult.createOkResult(element);
  }

  public static @NotNull ParamDef getInstance() {
    return INSTANCE;
  }

  private StringParam() {
  }
}
