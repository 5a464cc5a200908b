// Stand-in for the host platform's com.intellij.openapi.fileEditor.FileDocumentManager.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One document per file, loaded from the file's text on first use. A document is unsaved while its text
 * differs from what was loaded or last saved; saving writes it to the file.
 */
public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private static final Key<VirtualFile> FILE_KEY = Key.create("FileDocumentManager.file");
  private static final Key<Long> SAVED_STAMP_KEY = Key.create("FileDocumentManager.savedStamp");

  private final Map<VirtualFile, Document> myDocuments = new WeakHashMap<>();

  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  public synchronized Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory() || isBinary(file)) return null;
    Document document = myDocuments.get(file);
    if (document == null) {
      String text;
      try {
        text = VfsUtilCore.loadText(file);
      }
      catch (IOException e) {
        return null;
      }
      document = new DocumentImpl(text);
      document.putUserData(FILE_KEY, file);
      document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
      myDocuments.put(file, document);
    }
    return document;
  }

  /** A file of a binary type, or of an unknown type whose first bytes hold a NUL (so it is not text). */
  private static boolean isBinary(VirtualFile file) {
    if (file.getFileType() != com.intellij.openapi.fileTypes.UnknownFileType.INSTANCE) return file.getFileType().isBinary();
    try (java.io.InputStream in = file.getInputStream()) {
      byte[] head = in.readNBytes(1024);
      for (byte b : head) {
        if (b == 0) return true;
      }
      return false;
    }
    catch (IOException e) {
      return true;
    }
  }

  public synchronized Document getCachedDocument(VirtualFile file) {
    return myDocuments.get(file);
  }

  public VirtualFile getFile(Document document) {
    return document.getUserData(FILE_KEY);
  }

  public boolean isDocumentUnsaved(Document document) {
    Long saved = document.getUserData(SAVED_STAMP_KEY);
    return saved != null && saved != document.getModificationStamp();
  }

  public synchronized Document[] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myDocuments.values()) {
      if (isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  public void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    try {
      file.setBinaryContent(document.getText().getBytes(file.getCharset()));
      document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    }
    catch (IOException e) {
      System.err.println("[WARN] Cannot save " + file.getPath() + ": " + e.getMessage());
    }
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  /** Reads the file again into its document, dropping unsaved changes. */
  public void reloadFromDisk(Document document) {
    VirtualFile file = getFile(document);
    if (file == null) return;
    try {
      document.setText(VfsUtilCore.loadText(file));
      document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    }
    catch (IOException e) {
      System.err.println("[WARN] Cannot reload " + file.getPath() + ": " + e.getMessage());
    }
  }

  /**
   * This stub always answers "\n", whatever line ends the file holds; the platform gives the
   * separator found in the file when it was loaded, or the project's default for a new file.
   */
  public String getLineSeparator(VirtualFile file, com.intellij.openapi.project.Project project) {
    return "\n";
  }
}
