// Stand-in for the Java debugger's com.intellij.debugger.SourcePosition.
package com.intellij.debugger;

import com.intellij.psi.PsiFile;

/** A line (0-based) of a source file, as the Java debugger sees it. */
public abstract class SourcePosition {
  public abstract PsiFile getFile();

  public abstract int getLine();

  public static SourcePosition createFromLine(PsiFile file, int line) {
    return new SourcePosition() {
      @Override
      public PsiFile getFile() {
        return file;
      }

      @Override
      public int getLine() {
        return line;
      }

      @Override
      public String toString() {
        return file.getName() + ":" + (line + 1);
      }
    };
  }
}
