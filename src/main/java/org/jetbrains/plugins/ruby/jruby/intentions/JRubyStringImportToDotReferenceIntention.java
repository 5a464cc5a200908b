/*
 * Rewrites a string argument of a JRuby import call into a dotted constant reference when the
 * caret is inside that string. The method builds the source text `java_import <content>` and
 * parses it through RubyElementFactory, taking the call's single argument as the replacement. If
 * the content does not start with a common top-level package prefix, it gets "Java::" in front.
 * When the parse does not yield a one-argument call, the string is left unchanged.
 */
package org.jetbrains.plugins.ruby.jruby.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.HashSet;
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

public class JRubyStringImportToDotReferenceIntention extends AbstractRubyIntention {

  private static final String TEXT = RBundle.message("ruby.intentions.string.import.to.dot.reference");

  /**
   * Prefixes that mark the string content as already starting at a top-level Java package, so no
   * "Java::" qualifier is needed.
   */
  private static final HashSet<String> TOP_PACKAGES = new HashSet<>();

  static {
    TOP_PACKAGES.add("java");
    TOP_PACKAGES.add("javax");
    TOP_PACKAGES.add("org");
    TOP_PACKAGES.add("com");
  }

  @NotNull
  @Override
  public String getText() {
    return TEXT;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return TEXT;
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    if (!super.isAvailable(project, editor, file))
      return false;

    // The detailed check that the caret sits in a suitable import string is left to
    // StringImportReferenceUtil; the superclass check runs first.
    return StringImportReferenceUtil.isIntentionAvailable(editor, file);
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {

    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());

    final RBaseString string = PsiTreeUtil.getParentOfType(element, RBaseString.class);
    // This relies on isAvailable having found a string at the caret, since invoke is only reached
    // after that check.
    assert string != null;
    String content = string.getContent();
    boolean topLevel = false;
    for (String topPackage : TOP_PACKAGES) {
      // This is a plain text prefix test, so any content that begins with one of these strings
      // counts as top-level.
      if (content.startsWith(topPackage)) {
        topLevel = true;
        break;
      }
    }

    if (!topLevel) {
      // For example "foo.Bar" becomes "Java::foo.Bar", while "java.util.List" is kept as it is.
      content = "Java::" + content;
    }

    // The text is parsed as a java_import call so that the argument is read as Ruby code rather
    // than as a string. For example "java.util.List" yields `java_import java.util.List`.
    final RPsiElement parsedExpression = RubyElementFactory.createElementFromText(
      string,
      JRubyCallTypeProvider.JAVA_IMPORT_CALL.getCommandName() + " " + content);
    if (!(parsedExpression instanceof RCall)) return;
    final List<RPsiElement> arguments = ((RCall)parsedExpression).getArguments();

    // Any other parse shape returns without touching the document, so a failed conversion makes no
    // edit.
    if (arguments.size() != 1) {return;}

    string.replace(arguments.get(0));
  }

  @Override
  public boolean startInWriteAction() {
    // invoke changes the PSI tree, so it must run inside a write action.
    return true;
  }
}
