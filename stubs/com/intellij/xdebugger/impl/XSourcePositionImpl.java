// Stand-in for the host platform's com.intellij.xdebugger.impl.XSourcePositionImpl.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.xdebugger.XSourcePosition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A position in a file: line (0-based) and character offset, the one found from the other in the file's text. */
public class XSourcePositionImpl implements XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;
  private final int myOffset;

  private XSourcePositionImpl(VirtualFile file, int line, int offset) {
    myFile = file;
    myLine = line;
    myOffset = offset;
  }

  /** The position at the start of the line (0-based). */
  public static XSourcePositionImpl create(VirtualFile file, int line) {
    if (file == null || line < 0) return null;
    String text = text(file);
    int offset = 0;
    for (int l = 0; l < line && offset >= 0; l++) {
      int next = text.indexOf('\n', offset);
      offset = next < 0 ? -1 : next + 1;
    }
    return new XSourcePositionImpl(file, line, offset < 0 ? text.length() : offset);
  }

  /** The position at the character offset, on its line. */
  public static XSourcePositionImpl createByOffset(VirtualFile file, int offset) {
    if (file == null || offset < 0) return null;
    String text = text(file);
    int line = 0;
    for (int i = 0; i < Math.min(offset, text.length()); i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return new XSourcePositionImpl(file, line, offset);
  }

  /** The position of the code element: its file and the offset of its text. */
  public static XSourcePositionImpl createByElement(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    return file == null ? null : createByOffset(file.getVirtualFile(), element.getTextOffset());
  }

  /**
   * Offsets count the file's bytes decoded as UTF-8, so a '\r' before a '\n' counts as a
   * character, unlike the platform, which works on the document's text, where line separators are
   * '\n'.
   */
  private static String text(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  public static XSourcePositionImpl create(VirtualFile file, int line, int offset) {
    return file == null ? null : new XSourcePositionImpl(file, line, offset);
  }

  @Override
  public int getLine() {
    return myLine;
  }

  @Override
  public int getOffset() {
    return myOffset;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public Navigatable createNavigatable(Project project) {
    return doCreateOpenFileDescriptor(project, this);
  }

  /** A navigatable that opens the position's file in an editor at the position. */
  public static Navigatable doCreateOpenFileDescriptor(Project project, XSourcePosition position) {
    return new OpenFileDescriptor(project, position.getFile(), position.getOffset());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XSourcePositionImpl && ((XSourcePositionImpl)o).myFile.equals(myFile) && ((XSourcePositionImpl)o).myLine == myLine
           && ((XSourcePositionImpl)o).myOffset == myOffset;
  }

  @Override
  public int hashCode() {
    return myFile.hashCode() * 31 + myLine;
  }

  @Override
  public String toString() {
    return myFile + ":" + (myLine + 1);
  }
}
