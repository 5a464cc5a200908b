// Stand-in for the host platform's com.intellij.psi.FileViewProvider.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The PSI files of one virtual file, one a language (a template file has several), and the text
 * that they are parsed from: the file's document when it has one, else the file on disk.
 */
public abstract class FileViewProvider implements UserDataHolder, Cloneable {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final boolean myEventSystemEnabled;
  private CharSequence myContent;
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  protected FileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myEventSystemEnabled = eventSystemEnabled;
  }

  public PsiManager getManager() {
    return myManager;
  }

  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public boolean isEventSystemEnabled() {
    return myEventSystemEnabled;
  }

  public boolean isPhysical() {
    return myEventSystemEnabled;
  }

  private String myFileName;

  /** Gives the provider a text of its own, in place of the file's content (files made from text). */
  public void setContent(CharSequence content) {
    myContent = content;
  }

  /** The file's name: the virtual file's, or the one given to a file made from text. */
  public String getFileName() {
    return myVirtualFile != null ? myVirtualFile.getName() : myFileName;
  }

  public void setFileName(String name) {
    myFileName = name;
  }

  public Document getDocument() {
    if (myContent != null || myVirtualFile == null) return null;
    return FileDocumentManager.getInstance().getDocument(myVirtualFile);
  }

  public CharSequence getContents() {
    if (myContent != null) return myContent;
    Document document = getDocument();
    if (document != null) return document.getCharsSequence();
    try {
      byte[] bytes = myVirtualFile.contentsToByteArray();
      return new String(bytes, myVirtualFile.getCharset() != null ? myVirtualFile.getCharset() : StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  private FileType myFileType;

  public FileType getFileType() {
    return myVirtualFile != null ? myVirtualFile.getFileType() : myFileType;
  }

  public void setFileType(FileType fileType) {
    myFileType = fileType;
  }

  public abstract Language getBaseLanguage();

  public abstract Set<Language> getLanguages();

  public abstract PsiFile getPsi(Language target);

  public List<PsiFile> getAllFiles() {
    List<PsiFile> result = new ArrayList<>();
    PsiFile base = getPsi(getBaseLanguage());
    if (base != null) result.add(base);
    for (Language language : getLanguages()) {
      if (language == getBaseLanguage()) continue;
      PsiFile file = getPsi(language);
      if (file != null) result.add(file);
    }
    return result;
  }

  public PsiFile getStubBindingRoot() {
    return getPsi(getBaseLanguage());
  }

  public boolean supportsIncrementalReparse(Language rootLanguage) {
    return true;
  }

  public PsiElement findElementAt(int offset) {
    return findElementAt(offset, getBaseLanguage());
  }

  public PsiElement findElementAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  public PsiElement findElementAt(int offset, Class<? extends Language> lang) {
    for (Language language : getLanguages()) {
      if (lang.isInstance(language)) return findElementAt(offset, language);
    }
    return null;
  }

  /**
   * This stub adds up the stamps of its PSI files. The platform takes the virtual file's stamp
   * instead.
   */
  public long getModificationStamp() {
    long stamp = 0;
    for (PsiFile file : getAllFiles()) stamp += file.getModificationStamp();
    return stamp;
  }

  /** A provider of the same class over another file, with no event system. */
  public abstract FileViewProvider createCopy(VirtualFile copy);

  /** Called when the text has changed: every file is parsed again from it. */
  public void contentsChanged() {
    CharSequence text = getContents();
    for (PsiFile file : getAllFiles()) {
      if (file instanceof com.intellij.psi.impl.source.PsiFileImpl impl) impl.reparse(text);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + myVirtualFile + "}";
  }
}
