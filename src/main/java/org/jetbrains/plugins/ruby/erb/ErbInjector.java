/*
 * Injects JavaScript into Ruby calls whose command is javascript_tag. For a plain call, the first
 * argument becomes the host if it is a string literal, without its first and last characters. For
 * a do-block, the host is the block's compound statement, and the injected range runs between the
 * first scriptlet end marker and the next scriptlet start marker. Nothing is injected when no
 * JavaScript language is registered or the host reports itself invalid.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ErbInjector implements MultiHostInjector {
  @Override
  public void getLanguagesToInject(@NotNull final MultiHostRegistrar registrar, @NotNull PsiElement context) {
    RPossibleCall call;
    // The context is either a call itself or a do-code block. For a block, the call comes from the
    // parent RDoBlockCall.
    if (context instanceof RCall) {
      call = (RPossibleCall)context;
    } else if (context.getParent() instanceof RDoBlockCall) {
      call = ((RDoBlockCall)context.getParent()).getCall();
    } else {
      return;
    }
    String command = call.getCommand();
    if (command == null || !command.equals("javascript_tag")) {
      return;
    }
    // The lookup returns null when no JavaScript support is installed, and injection is then
    // skipped.
    Language language = Language.findLanguageByID("JavaScript");
    if (language == null) {
      return;
    }
    PsiLanguageInjectionHost host;
    TextRange textRange;
    if (context instanceof RCall) {
      List<RPsiElement> args = call.getArguments();
      if (args.size() == 0) {
        return;
      }
      if (!(args.get(0) instanceof RBaseStringImpl)) {
        return;
      }
      host = (RBaseStringImpl)args.get(0);
      // Drops the first and last characters. For example, a literal "alert(1)" of length 10 gives
      // the range 1 to 9, which covers alert(1).
      textRange = new TextRange(1, host.getTextLength() - 1);
    } else {
      RCompoundStatementImpl compoundStatement = PsiTreeUtil.findChildOfType(context, RCompoundStatementImpl.class);
      if (compoundStatement == null) {
        return;
      }
      // The range starts just after the first scriptlet end marker. If no marker is found, nothing
      // is injected.
      final int scriptletEndIndex = compoundStatement.getText().indexOf(ERbTokenTypes.ERB_SCRIPTLET_END.toString());
      if (scriptletEndIndex < 0) {
        return;
      }
      // Starts just past the end marker, so the marker itself is not part of the injected text.
      final int compoundStatementStartOffset = scriptletEndIndex + ERbTokenTypes.ERB_SCRIPTLET_END.toString().length();
      // The range ends at the first scriptlet start marker after the start. Both offsets are taken
      // within the compound statement's own text.
      final int compoundStatementEndOffset = compoundStatement.getText().indexOf(ERbTokenTypes.ERB_SCRIPTLET_START.toString(), compoundStatementStartOffset);
      if (compoundStatementEndOffset < 0) {
        return;
      }
      host = compoundStatement;
      textRange = TextRange.create(compoundStatementStartOffset, compoundStatementEndOffset);
    }
    // The injection is registered as one place only if the host accepts injection.
    if (host.isValidHost()) {
      registrar.startInjecting(language);
      registrar.addPlace(null, null, host, textRange);
      registrar.doneInjecting();
    }
  }

  @NotNull
  @Override
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    // The block branch of getLanguagesToInject relies on an RDoCodeBlock's parent being an
    // RDoBlockCall.
    return Arrays.asList(RDoCodeBlock.class, RCall.class);
  }
}
