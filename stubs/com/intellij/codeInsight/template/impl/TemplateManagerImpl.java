// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateManagerImpl.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Expands a template at once: its text, with every variable given its value, goes in at the caret
 * (over the selection; an inline template over the text it was built on), and the caret goes to $END$.
 * The stand-in host has no one to fill the variables in turn, so the template is finished as soon as
 * it is in, once its listeners have seen where the variables are.
 */
public class TemplateManagerImpl extends TemplateManager {
  private static final Map<Editor, TemplateState> ourStates = new WeakHashMap<>();
  private static final String CARET_WORD = "standinCaret";
  private final Project myProject;

  public TemplateManagerImpl(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  /** The template still being filled in the editor, or null. */
  public static synchronized TemplateState getTemplateState(Editor editor) {
    TemplateState state = ourStates.get(editor);
    return state == null || state.isFinished() ? null : state;
  }

  @Override
  public Template createTemplate(String key, String group) {
    return new TemplateImpl(key, group);
  }

  @Override
  public Template createTemplate(String key, String group, String text) {
    return new TemplateImpl(key, text, group);
  }

  @Override
  public void startTemplate(Editor editor, Template template) {
    startTemplate(editor, template, null);
  }

  @Override
  public void startTemplate(Editor editor, Template template, TemplateEditingListener listener) {
    TemplateState state = new TemplateState(template);
    if (listener != null) state.addTemplateStateListener(listener);
    synchronized (TemplateManagerImpl.class) {
      ourStates.put(editor, state);
    }
    Template.Expansion expansion = template.expand();
    Document document = editor.getDocument();
    SelectionModel selection = editor.getSelectionModel();
    int start = editor.getCaretModel().getOffset();
    int end = start;
    TextRange inline = template instanceof TemplateImpl impl ? impl.getInlineRange() : null;
    if (inline != null) {
      start = inline.getStartOffset();
      end = inline.getEndOffset();
    }
    else if (selection.hasSelection()) {
      start = selection.getSelectionStart();
      end = selection.getSelectionEnd();
      selection.removeSelection();
    }
    document.replaceString(start, end, expansion.text);
    editor.getCaretModel().moveToOffset(start + expansion.caret);
    for (Map.Entry<String, TextRange> variable : expansion.variableRanges.entrySet()) {
      state.setVariableRange(variable.getKey(), variable.getValue().shiftRight(start));
    }
    if (!expansion.variableRanges.isEmpty()) state.fireCurrentVariableChanged(-1, 0);
    PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
    if (template.isToReformat() && file != null) reformat(file, editor, start, start + expansion.text.length());
    else if (template.isToIndent()) indent(document, start, start + expansion.text.length());
    // Unlike the platform, which waits for each variable to be filled in, this finishes at once,
    // so getTemplateState gives null after this returns.
    state.finish(false);
  }

  /** Gives the lines after the template's first, to the one where it ends, the indentation of the line where it starts. */
  private static void indent(Document document, int start, int end) {
    int line = document.getLineNumber(start);
    int indentEnd = document.getLineStartOffset(line);
    while (indentEnd < start && Character.isWhitespace(document.getCharsSequence().charAt(indentEnd))) indentEnd++;
    String indent = document.getText(new TextRange(document.getLineStartOffset(line), indentEnd));
    for (int later = document.getLineNumber(end); later > line && !indent.isEmpty(); later--) {
      document.insertString(document.getLineStartOffset(later), indent);
    }
  }

  /**
   * Formats the template's text between the offsets, not the white space around it. A stand-in word at the caret keeps
   * the caret's place through the formatting (and the indentation of the empty line that it may be on), then goes.
   */
  private void reformat(PsiFile file, Editor editor, int start, int end) {
    Document document = editor.getDocument();
    document.insertString(editor.getCaretModel().getOffset(), CARET_WORD);
    CodeStyleManager.getInstance(myProject).reformatText(file, start + 1, end + CARET_WORD.length() - 1);
    int caret = document.getText().indexOf(CARET_WORD, start);
    document.deleteString(caret, caret + CARET_WORD.length());
    editor.getCaretModel().moveToOffset(caret);
  }
}
