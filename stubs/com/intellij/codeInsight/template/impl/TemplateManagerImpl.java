// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateManagerImpl.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Expands a template at once: its text, with every variable given its value, goes in at the caret
 * (over the selection), and the caret goes to $END$. The stand-in host has no one to fill the
 * variables in turn, so the template is finished as soon as it is in.
 */
public class TemplateManagerImpl extends TemplateManager {
  private static final Map<Editor, TemplateState> ourStates = new WeakHashMap<>();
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
    if (selection.hasSelection()) {
      start = selection.getSelectionStart();
      end = selection.getSelectionEnd();
      selection.removeSelection();
    }
    document.replaceString(start, end, expansion.text);
    editor.getCaretModel().moveToOffset(start + expansion.caret);
    state.finish(false);
  }
}
