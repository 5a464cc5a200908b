// Stand-in for the host platform's com.intellij.xdebugger.impl.XSourcePositionImpl.
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.xdebugger.XSourcePosition;

/** A position in a file: line (0-based) and offset (-1 where only the line is known). */
public class XSourcePositionImpl implements XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;
  private final int myOffset;

  private XSourcePositionImpl(VirtualFile file, int line, int offset) {
    myFile = file;
    myLine = line;
    myOffset = offset;
  }

  public static XSourcePositionImpl create(VirtualFile file, int line) {
    return file == null || line < 0 ? null : new XSourcePositionImpl(file, line, -1);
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

  /** A navigatable to the position that prints where it leads when asked to navigate. */
  public static Navigatable doCreateOpenFileDescriptor(Project project, XSourcePosition position) {
    return new PositionNavigatable(position);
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

  private static final class PositionNavigatable implements Navigatable {
    private final XSourcePosition myPosition;

    PositionNavigatable(XSourcePosition position) {
      myPosition = position;
    }

    @Override
    public void navigate(boolean requestFocus) {
      System.out.println("open " + this);
    }

    @Override
    public boolean canNavigate() {
      return myPosition.getFile() != null;
    }

    @Override
    public boolean canNavigateToSource() {
      return canNavigate();
    }

    @Override
    public String toString() {
      return myPosition.getFile() + ":" + (myPosition.getLine() + 1);
    }
  }
}
