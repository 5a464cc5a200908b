// Stand-in for the host platform's com.intellij.execution.console.LanguageConsoleImpl.
package com.intellij.execution.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A language console: an input editor over an in-memory file of the language, a history viewer that
 * keeps what ran (printed to standard output as well), a prompt and the console's own actions.
 */
public class LanguageConsoleImpl extends ConsoleViewImpl implements LanguageConsoleView {
  /** The console's project and input file, and its title. */
  public static class Helper {
    public final Project project;
    public final VirtualFile virtualFile;
    String title;

    public Helper(Project project, VirtualFile virtualFile) {
      this.project = project;
      this.virtualFile = virtualFile;
      this.title = virtualFile.getName();
    }

    public Helper setTitle(String title) {
      this.title = title;
      return this;
    }

    public PsiFile getFile() {
      return PsiManager.getInstance(project).findFile(virtualFile);
    }
  }

  private final Helper myHelper;
  private final Editor myConsoleEditor;
  private final Editor myHistoryViewer;
  private final List<AnAction> myCustomActions = new ArrayList<>();
  private String myPrompt = "> ";
  private boolean myEditable = true;
  private PsiElement myContext;
  private Language myLanguage;

  public LanguageConsoleImpl(Project project, String title, Language language) {
    this(new Helper(project, new LightVirtualFile(title, language, "")).setTitle(title));
  }

  public LanguageConsoleImpl(Helper helper) {
    super(helper.project, true);
    myHelper = helper;
    EditorFactory editors = EditorFactory.getInstance();
    myConsoleEditor = editors.createEditor(editors.createDocument(""), helper.project);
    myHistoryViewer = editors.createViewer(editors.createDocument(""), helper.project);
    myHistoryViewer.putUserData(CONSOLE_VIEW_IN_EDITOR_VIEW, this);
  }

  @Override
  public synchronized void print(String text, ConsoleViewContentType contentType) {
    super.print(text, contentType);
    Document history = myHistoryViewer.getDocument();
    history.insertString(history.getTextLength(), text);
  }

  @Override
  public Project getProject() {
    return myHelper.project;
  }

  @Override
  public String getTitle() {
    return myHelper.title;
  }

  @Override
  public void setTitle(String title) {
    myHelper.setTitle(title);
  }

  @Override
  public PsiFile getFile() {
    return myHelper.getFile();
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myHelper.virtualFile;
  }

  @Override
  public Editor getConsoleEditor() {
    return myConsoleEditor;
  }

  @Override
  public Editor getHistoryViewer() {
    return myHistoryViewer;
  }

  @Override
  public Editor getCurrentEditor() {
    // This stub always gives the input editor, where the platform gives the input editor or the
    // history viewer, whichever has focus.
    return myConsoleEditor;
  }

  @Override
  public Document getEditorDocument() {
    return myConsoleEditor.getDocument();
  }

  @Override
  public Language getLanguage() {
    if (myLanguage != null) return myLanguage;
    return myHelper.virtualFile instanceof LightVirtualFile ? ((LightVirtualFile)myHelper.virtualFile).getLanguage() : null;
  }

  public void setLanguage(Language language) {
    myLanguage = language;
  }

  @Override
  public String getPrompt() {
    return myPrompt;
  }

  @Override
  public void setPrompt(String prompt) {
    myPrompt = prompt == null ? "" : prompt;
  }

  @Override
  public boolean isEditable() {
    return myEditable;
  }

  @Override
  public void setEditable(boolean editable) {
    myEditable = editable;
    myConsoleEditor.getDocument().setReadOnly(!editable);
  }

  /** Lets input be typed, or not (the process ended, say). */
  public void setConsoleEditorEnabled(boolean enabled) {
    setEditable(enabled);
  }

  /** The code element that the input is read in (a debugger frame's place, say). */
  public void setContext(PsiElement context) {
    myContext = context;
  }

  public PsiElement getContext() {
    return myContext;
  }

  public void addCustomConsoleAction(AnAction action) {
    myCustomActions.add(action);
  }

  @Override
  public AnAction[] createConsoleActions() {
    return myCustomActions.toArray(new AnAction[0]);
  }

  /** Takes the input's text, shows it after the prompt in the history, and empties the input. */
  public String prepareExecuteAction(boolean addToHistory, boolean preserveMarkup, boolean clearInput) {
    Document input = getEditorDocument();
    String text = input.getText();
    if (addToHistory) print(myPrompt + text + (text.endsWith("\n") ? "" : "\n"), ConsoleViewContentType.USER_INPUT);
    if (clearInput) input.setText("");
    return text;
  }
}
