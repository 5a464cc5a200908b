/*
 * Turns an accepted do completion into a full block by starting a reformatting live template,
 * whose $END$ marks where the caret lands. The template text depends on the character that
 * accepted the item. The closing end is dropped when the surrounding do block already ends in an
 * end indented like its do, which avoids a second end. closeBlockWithEnd starts the trimmed space
 * variant in a given editor, outside of any completion.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.DocumentUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;

/**
 * Produces code for "do" RubyBlock
 */
public class RubyDoBlockInsertHandler implements InsertHandler<LookupElement> {

  public static final RubyDoBlockInsertHandler INSTANCE = new RubyDoBlockInsertHandler();

  private static final String TEMPLATE_DO_BLOCK_CLOSING_END = "\nend";
  /**
   * Space variant: the caret stays on the do line after a space, followed by an indented empty
   * line and the closing end.
   */
  private static final String TEMPLATE_DO_BLOCK_AFTER_SPACE = " $END$\n  " + TEMPLATE_DO_BLOCK_CLOSING_END;
  /**
   * Variant for any other completion character: the caret goes on an indented line below do,
   * followed by the closing end.
   */
  private static final String TEMPLATE_DO_BLOCK_AFTER_ENTER = "\n  $END$" + TEMPLATE_DO_BLOCK_CLOSING_END;
  private static final String TEMPLATE_KEY = "do_block";
  private static final String TEMPLATE_GROUP = "Ruby";

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull final LookupElement item) {
    final Project project = context.getProject();

    final TemplateManager manager = TemplateManager.getInstance(project);

    final char completionChar = context.getCompletionChar();
    String templateCode;
    if (completionChar == ' ') {
      templateCode = TEMPLATE_DO_BLOCK_AFTER_SPACE;
    } else {
      templateCode = TEMPLATE_DO_BLOCK_AFTER_ENTER;
    }

    // Finds the do block around the inserted keyword to see whether it already has an end.
    PsiElement token = context.getFile().findElementAt(context.getStartOffset());
    RDoCodeBlock parent = PsiTreeUtil.getParentOfType(token, RDoCodeBlock.class);
    if (parent != null) {
      if (PsiUtilCore.getElementType(parent.getLastChild()) == RubyTokenTypes.kEND) {
        int doIndent = DocumentUtil.getIndent(context.getDocument(), parent.getTextOffset()).length();
        int endIndent = DocumentUtil.getIndent(context.getDocument(), parent.getLastChild().getTextOffset()).length();
        // Equal indentation is taken to mean the existing end closes this block. The template's
        // newline and end are then removed; for example, do and end both indented 2 gives a
        // template with no end.
        if (doIndent == endIndent) {
          templateCode = templateCode.replace(TEMPLATE_DO_BLOCK_CLOSING_END, "");
        }
      }
    }

    final Template template = manager.createTemplate(TEMPLATE_KEY, TEMPLATE_GROUP, templateCode);
    // The accepting character is not typed, because the template text already begins with the
    // space or newline.
    context.setAddCompletionChar(false);
    // Reformatting fixes the indentation of the inserted lines, since the template hard-codes two
    // spaces.
    template.setToReformat(true);
    manager.startTemplate(context.getEditor(), template);
  }

  public static void closeBlockWithEnd(@NotNull Project project, @NotNull Editor editor) {
    final TemplateManager manager = TemplateManager.getInstance(project);
    // trim removes only the leading space, so the template begins with $END$ right at the caret.
    String templateCode = TEMPLATE_DO_BLOCK_AFTER_SPACE.trim();
    final Template template = TemplateManager.getInstance(project).createTemplate(TEMPLATE_KEY, TEMPLATE_GROUP, templateCode);
    manager.startTemplate(editor, template);
  }

}
