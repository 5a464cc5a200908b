// Stand-in for the host platform's com.intellij.psi.PsiDocumentManager.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the files' PSI and their documents in step: a commit parses the document's text again, and a
 * change of the PSI is written into the document at once.
 */
public class PsiDocumentManager {
  private static final Map<Project, PsiDocumentManager> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;
  private final Map<PsiFile, Document> myLightDocuments = Collections.synchronizedMap(new WeakHashMap<>());
  private final Map<Document, PsiFile> myLightFiles = Collections.synchronizedMap(new WeakHashMap<>());

  protected PsiDocumentManager(Project project) {
    myProject = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, PsiDocumentManager::new);
  }

  public Document getDocument(PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    if (virtualFile != null && file.getViewProvider().isEventSystemEnabled()) {
      return FileDocumentManager.getInstance().getDocument(virtualFile);
    }
    synchronized (myLightDocuments) {
      Document document = myLightDocuments.get(file);
      if (document == null) {
        document = EditorFactory.getInstance().createDocument(file.getText());
        myLightDocuments.put(file, document);
        myLightFiles.put(document, file);
      }
      return document;
    }
  }

  public Document getCachedDocument(PsiFile file) {
    // The platform gives null when no document is loaded yet. This stub creates one through
    // getDocument.
    return getDocument(file);
  }

  public PsiFile getPsiFile(Document document) {
    PsiFile light = myLightFiles.get(document);
    if (light != null) return light;
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(myProject).findFile(file);
  }

  /** Parses the files of the document again when its text differs from theirs. */
  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file == null) return;
    CharSequence text = document.getCharsSequence();
    if (!file.getText().contentEquals(text)) {
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        if (root instanceof PsiFileImpl impl) impl.reparse(text);
      }
    }
  }

  public void commitAllDocuments() {
    for (Document document : getUncommittedDocuments()) commitDocument(document);
  }

  public Document[] getUncommittedDocuments() {
    // Only documents made here for files without an event system are checked. The platform lists
    // every uncommitted document.
    List<Document> result = new ArrayList<>();
    synchronized (myLightDocuments) {
      for (Document document : myLightDocuments.values()) {
        if (isUncommited(document)) result.add(document);
      }
    }
    return result.toArray(new Document[0]);
  }

  public boolean isUncommited(Document document) {
    PsiFile file = getPsiFile(document);
    return file != null && !file.getText().contentEquals(document.getCharsSequence());
  }

  /** The PSI is written into the document when it changes: nothing waits. */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }

  public boolean isDocumentBlockedByPsi(Document document) {
    return false;
  }

  /** Called after a change of a file's PSI: the document takes the new text, the other roots are parsed again. */
  public void psiChanged(PsiFile file) {
    Document document = file.getViewProvider().isEventSystemEnabled() ? getDocument(file) : myLightDocuments.get(file);
    if (document == null) return;
    String text = file.getText();
    if (document.getCharsSequence().toString().contentEquals(text)) return;
    document.setText(text);
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      if (root != file && root instanceof PsiFileImpl impl) impl.reparse(text);
    }
  }

  /** Parses the files again from their documents' text (or their own text when they have no document). */
  public void reparseFiles(java.util.Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    for (VirtualFile virtualFile : files) {
      PsiFile file = virtualFile == null ? null : PsiManager.getInstance(myProject).findFile(virtualFile);
      if (file == null) continue;
      Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
      CharSequence text = document != null ? document.getCharsSequence() : file.getText();
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        if (root instanceof PsiFileImpl impl) impl.reparse(text);
      }
    }
  }
}
