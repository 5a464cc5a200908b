// Stand-in for the host platform's com.intellij.openapi.editor.EditorFactory.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Makes documents and editors, and keeps the editors until they are released. */
public class EditorFactory {
  private static final EditorFactory ourInstance = new EditorFactory();
  private final List<Editor> myEditors = new ArrayList<>();

  public static EditorFactory getInstance() {
    return ourInstance;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  public synchronized Editor createEditor(Document document, Project project) {
    Editor editor = new EditorImpl(document, project, false);
    myEditors.add(editor);
    return editor;
  }

  public Editor createEditor(Document document) {
    return createEditor(document, null);
  }

  public synchronized Editor createViewer(Document document, Project project) {
    Editor editor = new EditorImpl(document, project, true);
    myEditors.add(editor);
    return editor;
  }

  public synchronized void releaseEditor(Editor editor) {
    myEditors.remove(editor);
    if (editor instanceof EditorImpl) ((EditorImpl)editor).release();
  }

  public synchronized Editor[] getEditors(Document document, Project project) {
    List<Editor> result = new ArrayList<>();
    for (Editor editor : myEditors) {
      if (editor.getDocument() == document && (project == null || Objects.equals(project, editor.getProject()))) result.add(editor);
    }
    return result.toArray(new Editor[0]);
  }

  public Editor[] getEditors(Document document) {
    return getEditors(document, null);
  }

  public synchronized Editor[] getAllEditors() {
    return myEditors.toArray(new Editor[0]);
  }
}
