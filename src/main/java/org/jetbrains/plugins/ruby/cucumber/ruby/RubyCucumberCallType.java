/*
 * Treats calls to a configurable command name that have at least one argument as Cucumber step
 * definitions. getCallData turns the first argument into pattern text plus a regex flag. The
 * storage operator writes these into stubs as a boolean followed by a name string and reads them
 * back in the same order. indexStub files every such stub under the key "step", which
 * RubyCucumberCallIndex.findAll queries.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RubyCucumberCallType extends RubyCallType<RubyCucumberCallData> {

  public RubyCucumberCallType(@NotNull final String commandName) {
    super(commandName);
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
      // Rejecting argument-less calls is what lets getCallData take argument 0 without a size
      // check.
      return possibleCall.getArguments().size() > 0;
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, final IndexSink sink) {
      // All step calls share one key regardless of their pattern, so the index can only enumerate
      // them, not look them up by text.
      sink.occurrence(RubyCucumberCallIndex.KEY, "step");
  }

  @NotNull
  @Override
  public RubyCucumberCallData getCallData(@NotNull RPossibleCall call) {
      RPsiElement element = call.getArguments().get(0);
      // With strict set to false the first argument itself may be the literal; otherwise its first
      // RLiteral descendant is used, and null if there is none.
      RLiteral regexpContainer = PsiTreeUtil.findChildOfAnyType(element, false, RLiteral.class);
      String expressionValue = null;
      boolean isRegex = true;

      if (regexpContainer instanceof RRegexpLiteral) {
          expressionValue = regexpContainer.getContent();
          // Both \h and \H become the same character class; for example "^color \h+$" becomes
          // "^color [0-9a-fA-F]+$".
          expressionValue = expressionValue.replaceAll("\\\\[hH]", "[0-9a-fA-F]"); // filtering out special regex key
      } else if (regexpContainer instanceof RDStringLiteralImpl || regexpContainer instanceof RStringLiteralImpl) {
          // Plain and double-quoted strings are flagged as non-regex patterns.
          isRegex = false;
          final LiteralTextEscaper textEscaper = ((RStringLiteralBase)regexpContainer).createLiteralTextEscaper();
          // Skips the opening delimiter: three characters for %-literals with a type letter such as %q(,
          // two for %-literals such as %( and one for a plain quote. The closing delimiter is one character.
          final String literalText = regexpContainer.getText();
          final int startOffset = literalText.startsWith("%")
                                  ? (Character.isLetter(literalText.charAt(1)) ? 3 : 2)
                                  : 1;
          // For 'foo' (length 5) the range is 1..4 and decodes to "foo". For %q(foo) (length 7) it
          // is 3..6, which also gives "foo".
          final TextRange range =
          TextRange.create(TextRange.create(startOffset, regexpContainer.getTextLength() - 1)); // 1 - quote length
          final StringBuilder outChars = new StringBuilder();
          // If decoding fails, the expression value stays null even though the call is marked
          // non-regex.
          if (textEscaper.decode(range, outChars)) {
              final String stepPattern = outChars.toString();
              if (regexpContainer instanceof RDStringLiteralImpl) {
                expressionValue = stepPattern.replaceAll("\"", "\\\"");
              } else {
                expressionValue = stepPattern.replaceAll("'", "\\'");
              }
          }
      } else if (regexpContainer instanceof RStringLiteralBase) {
          // Other string literal kinds contribute their content and keep the regex flag true.
          expressionValue = regexpContainer.getContent();
      } else {
          // With no literal found, the raw argument text is used and is still flagged as a regex.
          expressionValue = element.getText();
      }
      return new RubyCucumberCallData(isRegex, expressionValue);
  }

    @NotNull
    @Override
    protected StorageOperator<RubyCucumberCallData> getStorageOperator() {
        return RubyCucumberCallStorageOperator.INSTANCE;
    }

    /**
     * A stateless singleton shared by all stubs of this call type.
     */
    static class RubyCucumberCallStorageOperator extends StorageOperator<RubyCucumberCallData> {

        public static final RubyCucumberCallStorageOperator INSTANCE = new RubyCucumberCallStorageOperator();

        private RubyCucumberCallStorageOperator() {
        }

        @Override
        @NotNull
        protected Storage<RubyCucumberCallData> createStorage(@NotNull RubyCucumberCallData data) {
            return new RubyCucumberCallStorage(data);
        }

        @NotNull
        @Override
        protected Storage<RubyCucumberCallData> readCallData(@NotNull final StubInputStream inputStream) throws IOException {
            // Reads the flag first and the pattern second, mirroring writeCallData; changing one
            // side alone breaks stubs read back from storage.
            return new RubyCucumberCallStorage(new RubyCucumberCallData(inputStream.readBoolean(), inputStream.readNameString()));
        }

        @Override
        protected void writeCallData(@NotNull final Storage<RubyCucumberCallData> storage, @NotNull final StubOutputStream outputStream)
                throws IOException {
            outputStream.writeBoolean(storage.getData().isRegex());
            outputStream.writeName(storage.getData().getExpressionValue());
        }

    }

    private static class RubyCucumberCallStorage implements Storage<RubyCucumberCallData> {
        private final RubyCucumberCallData data;

        private RubyCucumberCallStorage(RubyCucumberCallData data) {
            this.data = data;
        }

        @Override
        public RubyCucumberCallData getData() {
            return data;
        }
    }

}
