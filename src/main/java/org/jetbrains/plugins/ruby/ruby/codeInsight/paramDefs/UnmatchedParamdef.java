/*
 * Builds a warning for an argument that matched none of the expected parameter kinds. The message
 * is made from the expression's expected type names, which are sorted and joined into one English
 * sentence.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;

public class UnmatchedParamdef extends ParamDef {
  private static final Logger LOG = Logger.getInstance(UnmatchedParamdef.class);
  private final ParamDefExpression myParamDef;

  public UnmatchedParamdef(@NotNull ParamDefExpression paramDef) {
    myParamDef = paramDef;
  }

  @Override
  public @NotNull InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    // Sorting happens on this copy, so the expression's own list is left unchanged.
    List<String> expectedTypes = new ArrayList<>(myParamDef.getArgumentExpectedTypes());
    // At least one expected type is required to build the message.
    LOG.assertTrue(!expectedTypes.isEmpty());
    final StringBuilder buf = new StringBuilder();
    Collections.sort(expectedTypes);
    if (expectedTypes.size() == 1) {
      buf.append(StringUtil.capitalize(expectedTypes.get(0)));
      buf.append(" type is expected here.");
    } else {
      final int expectedTypesSize = expectedTypes.size();
      // Example: types {"symbol", "hash", "string"} sort to hash, string, symbol; i=0 appends
      // "Hash", i=1 appends ", string", i=2 appends " or symbol", which gives "Hash, string or
      // symbol types are expected here." With two types there is no comma: "A or b".
      for (int i = 0; i < expectedTypesSize; i++) {
        final String typeName = expectedTypes.get(i);
        if (i == expectedTypesSize - 1) {
          buf.append(" or ");
        } else {
          if (i > 0) {
            buf.append(", ");
          }
        }
        buf.append(i == 0 ? StringUtil.capitalize(typeName) : typeName);
      }
      buf.append(" types are expected here.");
    }

    return InspectionResult.createWarningResult(context.getArgumentElement(), buf.toString());
  }
}
