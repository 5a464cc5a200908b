// Stand-in for the host platform's com.intellij.xdebugger.XDebuggerUtil.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;
import com.intellij.xdebugger.impl.XSourcePositionImpl;

import java.util.Collections;
import java.util.List;

/** Helpers of the debugger: source positions, breakpoint grouping. */
public class XDebuggerUtil {
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return ourInstance;
  }

  /** A position at a line (0-based) of the file. */
  public XSourcePosition createPosition(VirtualFile file, int line) {
    return XSourcePositionImpl.create(file, line);
  }

  /** A position at a character offset of the file. */
  public XSourcePosition createPositionByOffset(VirtualFile file, int offset) {
    return XSourcePositionImpl.createByOffset(file, offset);
  }

  /** The code element at the offset of the file, or null. */
  public PsiElement findContextElement(VirtualFile virtualFile, int offset, Project project, boolean checkXml) {
    if (virtualFile == null) return null;
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    return file == null ? null : file.findElementAt(offset);
  }

  /** Hands the processor each leaf element that starts on the line (0-based), in order, until it returns false. */
  public void iterateLine(Project project, Document document, int line, Processor<? super PsiElement> processor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null || line < 0 || line >= document.getLineCount()) return;
    int lineStart = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    int offset = lineStart;
    while (offset < lineEnd) {
      PsiElement element = file.findElementAt(offset);
      if (element == null) {
        offset++;
        continue;
      }
      if (!processor.process(element)) return;
      offset = Math.max(offset + 1, element.getTextRange().getEndOffset());
    }
  }

  /** Groups line breakpoints by the file they are in. */
  public <B> List<XBreakpointGroupingRule<B, ?>> getGroupingByFileRuleAsList() {
    return Collections.singletonList(new XBreakpointGroupingRule<B, Object>("by-file", "Group by file") {
      @Override
      public Object getGroupKey(B breakpoint) {
        return breakpoint instanceof com.intellij.xdebugger.breakpoints.XLineBreakpoint
               ? ((com.intellij.xdebugger.breakpoints.XLineBreakpoint<?>)breakpoint).getFileUrl() : null;
      }
    });
  }
}
