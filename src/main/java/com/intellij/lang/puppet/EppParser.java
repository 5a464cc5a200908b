/*
 * Extends the Puppet parser for EPP templates. Before the ordinary file contents are parsed, an
 * optional leading parameter block between the EPP opener and closer tokens becomes an
 * EPP_PARAMETERS_BLOCK node, with parameters separated by optional commas. The recovery overrides
 * stop inherited parameter recovery at the closer, so the block's end is not swallowed.
 */
package com.intellij.lang.puppet;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;

import org.jetbrains.annotations.NotNull;

public class EppParser extends PuppetParser implements EppElementTypes {

  @Override
  public boolean parseFileContents(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    // The result is ignored, so a file without an opener goes straight to normal parsing.
    parseParameters(b, l);
    return super.parseFileContents(b, l, parser);
  }

  private static boolean parseParameters(@NotNull PsiBuilder b, int l) {
    if (b.getTokenType() != EPP_PARAMETER_OPENER) return false;

    b.advanceLexer();

    PsiBuilder.Marker parameters = b.mark();
    boolean foundSomething = false;

    // A failed parameter is followed by skipping to the closer or end of input, so the next pass
    // ends the loop.
    while (true) {
      if (b.eof()) {
        if (foundSomething) {
          parameters.done(EPP_PARAMETERS_BLOCK);
        }
        else {
          parameters.drop();
        }
        // At end of input, the block is still closed if any parameter was found, and an empty
        // error marker reports the missing closer.
        b.mark().error(PuppetBundle.message("epp.error.unclosed.parameters"));
        return true;
      }

      if (b.getTokenType() == EPP_PARAMETER_CLOSER) {
        parameters.done(EPP_PARAMETERS_BLOCK);
        break;
      }
      if (parameter(b, l)) {
        foundSomething = true;
      }
      else {
        recoverParameters(b, PuppetBundle.message("epp.error.unclosed.parameters"));
      }
      GeneratedParserUtilBase.consumeToken(b, PuppetTokenTypes.COMMA);
    }

    // Consumes the closer, which done() left outside the block node.
    b.advanceLexer();

    return true;
  }

  private static void recoverParameters(@NotNull PsiBuilder b, @NotNull String error) {
    PsiBuilder.Marker errorBlock = b.mark();
    while (!b.eof() && b.getTokenType() != EPP_PARAMETER_CLOSER) {
      b.advanceLexer();
    }
    errorBlock.error(error);
  }

  @Override
  public boolean recoverParameter(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    // Stops before the closer so that inherited recovery cannot consume it.
    return b.getTokenType() != EPP_PARAMETER_CLOSER && super.recoverParameter(b, l, parser);
  }

  @Override
  public boolean recoverTypedParameter(@NotNull PsiBuilder b, int l, GeneratedParserUtilBase.Parser parser) {
    return b.getTokenType() != EPP_PARAMETER_CLOSER && super.recoverTypedParameter(b, l, parser);
  }
}
