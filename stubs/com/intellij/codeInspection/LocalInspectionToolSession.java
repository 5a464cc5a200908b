// Stand-in for the host platform's com.intellij.codeInspection.LocalInspectionToolSession.
package com.intellij.codeInspection;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

import java.util.concurrent.ConcurrentHashMap;

/** One run of the inspections over a file; inspections keep their shared data in it. */
public class LocalInspectionToolSession {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myEndOffset;
  private final ConcurrentHashMap<Key<?>, Object> myData = new ConcurrentHashMap<>();

  public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myData.remove(key);
    else myData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object old = myData.putIfAbsent(key, value);
    return old == null ? value : (T)old;
  }
}
