// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileEditorManager.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import standin.Shown;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The files open in the project's editors; the last one opened is the selected one. */
public class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, Editor> myEditors = new LinkedHashMap<>();
  private VirtualFile mySelected;

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /**
   * Opens the file's document in an editor (or takes the open one) and puts the caret where the descriptor says. All
   * navigation comes here; the stand-in host has no window to show it in, so it prints where it went (FILE:LINE:COL).
   */
  public synchronized Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    // focusEditor is ignored here; the platform moves focus to the editor when it is true.
    VirtualFile file = descriptor.getFile();
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return null;
    Editor editor = myEditors.get(file);
    if (editor == null) {
      editor = EditorFactory.getInstance().createEditor(document, myProject);
      myEditors.put(file, editor);
    }
    int offset = descriptor.getOffset();
    if (offset < 0 && descriptor.getLine() >= 0 && document.getLineCount() > 0) {
      int line = Math.min(descriptor.getLine(), document.getLineCount() - 1);
      offset = Math.min(document.getLineStartOffset(line) + Math.max(0, descriptor.getColumn()), document.getLineEndOffset(line));
    }
    if (offset >= 0) editor.getCaretModel().moveToOffset(offset);
    mySelected = file;
    System.out.println("[navigate] " + Shown.place(myProject, file, editor.getCaretModel().getOffset()));
    return editor;
  }

  /** Opens the file in an editor and gives the file editors that show it. */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    Editor editor = openTextEditor(new OpenFileDescriptor(myProject, file), focusEditor);
    if (editor == null) return new FileEditor[0];
    com.intellij.openapi.util.UserDataHolderBase data = new com.intellij.openapi.util.UserDataHolderBase();
    return new FileEditor[]{new FileEditor() {
      @Override
      public javax.swing.JComponent getComponent() {
        return editor.getComponent();
      }

      @Override
      public String getName() {
        return "Text";
      }

      @Override
      public boolean isValid() {
        return !editor.isDisposed() && file.isValid();
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public void dispose() {
        closeFile(file);
      }

      @Override
      public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
        return data.getUserData(key);
      }

      @Override
      public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
        data.putUserData(key, value);
      }
    }};
  }

  public synchronized Editor getSelectedTextEditor() {
    return mySelected == null ? null : myEditors.get(mySelected);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    // At most one file here; the platform gives one selected file per split window.
    return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected};
  }

  public synchronized void closeFile(VirtualFile file) {
    Editor editor = myEditors.remove(file);
    if (editor != null) EditorFactory.getInstance().releaseEditor(editor);
    if (file.equals(mySelected)) mySelected = myEditors.isEmpty() ? null : new ArrayList<>(myEditors.keySet()).get(myEditors.size() - 1);
  }

  public synchronized List<Editor> getAllEditors() {
    return new ArrayList<>(myEditors.values());
  }

  public Project getProject() {
    return myProject;
  }
}
