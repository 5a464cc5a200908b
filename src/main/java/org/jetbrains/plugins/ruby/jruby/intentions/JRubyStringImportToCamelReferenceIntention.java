/*
 * Converts a string literal under the caret into the reference form built by
 * StringImportReferenceUtil. isAvailable leaves the decision to that utility. invoke finds the
 * enclosing string, builds a whole import call around the converted text and parses it, then puts
 * the parsed call's single argument in place of the original string.
 */
package org.jetbrains.plugins.ruby.jruby.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.codeInsight.references.StringImportReferenceUtil;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.AbstractRubyIntention;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Rewrites string import into CamelReference
 */
public class JRubyStringImportToCamelReferenceIntention extends AbstractRubyIntention {
  private static final String TEXT = RBundle.message("ruby.intentions.string.import.to.camel.reference");

  @NotNull
  public String getText() {
    return TEXT;
  }

  @NotNull
  public String getFamilyName() {
    return TEXT;
  }

  public boolean isAvailable(@NotNull Project project,
                             Editor editor,
                             PsiFile file) {
    if (!super.isAvailable(project, editor, file)) {
      return false;
    }

    return StringImportReferenceUtil.isIntentionAvailable(editor, file);
  }

  public void invoke(@NotNull Project project,
                     Editor editor,
                     PsiFile file) throws IncorrectOperationException {
    final RBaseString refElement = PsiTreeUtil.getParentOfType(
            file.findElementAt(editor.getCaretModel().getOffset()), RBaseString.class);
    // isAvailable has already established a string under the caret, so the lookup is expected
    // to succeed.
    assert refElement != null;
    
    // getContent gives the text inside the quotes, and that text is what gets converted.
    final String content = refElement.getContent();
    
    final String commandText = JRubyCallTypeProvider.JAVA_IMPORT_CALL.getCommandName() +
            " ";
    // A full import call is parsed rather than the bare argument, so the reference comes out as an
    // argument node, just as it would appear after the command name.
    final RPsiElement newImportCall = RubyElementFactory.createElementFromText(
            refElement,
            commandText + 
            StringImportReferenceUtil.createCamelSnakeStringReference(content));
    // If the text does not parse to a call with exactly one argument, the method returns and the
    // string is left as it was.
    if (!(newImportCall instanceof RCall) ) {
      return;
    }
    final List<RPsiElement> list = ((RCall) newImportCall).getArguments();
    if (list.size() != 1) {
      return;
    }

    refElement.replace(list.get(0));
  }

  public boolean startInWriteAction() {
    return true;
  }
}
