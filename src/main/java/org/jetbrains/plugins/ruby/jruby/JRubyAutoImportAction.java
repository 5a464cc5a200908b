/*
 * Offers to import a Java class for an unresolved Ruby reference. showHint puts a question hint
 * over the reference that names the first candidate class. When the user accepts, execute runs a
 * write command that parses a one-line Ruby file holding the import command and the class's
 * qualified name. It then inserts that statement before the statement containing the reference.
 * invoke does nothing, so all editing happens in execute.
 */
package org.jetbrains.plugins.ruby.jruby;

import com.intellij.codeInsight.daemon.impl.ShowAutoImportPass;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.hint.QuestionAction;
import com.intellij.codeInspection.HintAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.psi.JRubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class JRubyAutoImportAction implements HintAction, QuestionAction {
  private final RPsiElement myUnresolvedReferenceElement;
  /**
   * Candidate classes found for the reference; only the first element is ever read, so the array
   * must not be empty.
   */
  private final PsiClass[] myClasses;

  public JRubyAutoImportAction(RPsiElement unresolvedReferenceElement, PsiClass[] classes) {
    myUnresolvedReferenceElement = unresolvedReferenceElement;
    myClasses = classes;
  }

  @Override
  public boolean showHint(@NotNull Editor editor) {
    // Relies on a non-empty class array; the provider only creates this action when its lookup
    // found at least one class.
    final String hintText = ShowAutoImportPass.getMessage(false, myClasses[0].getQualifiedName());

    HintManager.getInstance().showQuestionHint(editor, hintText,
                                               myUnresolvedReferenceElement.getTextRange().getStartOffset(),
                                               myUnresolvedReferenceElement.getTextRange().getEndOffset(),
                                               this);
    // Reports to the hint framework that the hint was shown.
    return true;
  }

  @NotNull
  @Override
  public String getText() {
    return "Import Java class";
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "import";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
  }

  @Override
  public boolean startInWriteAction() {
    // The action opens its own write command in execute, so it must not start inside one.
    return false;
  }

  @Override
  public boolean execute() {
    final Project project = myUnresolvedReferenceElement.getProject();
    WriteCommandAction.writeCommandAction(project, myUnresolvedReferenceElement.getContainingFile()).run(() -> {
      final PsiElement anchorStatement = findAnchorStatement(myUnresolvedReferenceElement);
      // The parsed text is the import command name, a space, the class's qualified name and a
      // newline, giving exactly one statement to copy.
      final RFile rFile = RubyElementFactory.createRubyFile(project,
                                        JRubyCallTypeProvider.JAVA_IMPORT_CALL.getCommandName() + " " +
                                        myClasses[0].getQualifiedName() + "\n");
      final List<RPsiElement> elementList = rFile.getStatements();
      final ASTNode[] astNodes = rFile.getNode().getChildren(null);
      // The parsed file's first statement is inserted before the anchor together with the file's
      // second child node.
      RubyPsiUtil.addBeforeInParent(anchorStatement, elementList.get(0), astNodes[1].getPsi());
    });

    return true;
  }

  /**
   * Climbs parents until the current element sits directly in an RCompoundStatement, so the import
   * lands before the whole enclosing statement rather than inside an expression.
   */
  private static PsiElement findAnchorStatement(RPsiElement unresolvedReferenceElement) {
    PsiElement result = unresolvedReferenceElement;
    while (!(result.getParent() instanceof RCompoundStatement)) {
      result = result.getParent();
    }
    return result;
  }
}
