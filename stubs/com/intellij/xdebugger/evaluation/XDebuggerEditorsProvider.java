// Stand-in for the host platform's com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;

/** The language that debugger expressions are typed in. */
public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();
}
