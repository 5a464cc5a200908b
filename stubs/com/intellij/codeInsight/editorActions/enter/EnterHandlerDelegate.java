// Stand-in for the host platform's com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

/** Hooks around Enter: before the line break goes in, and after. */
public interface EnterHandlerDelegate {
  /** Stop ends the handling; Default lets the default run at once; Continue asks the next hook. */
  enum Result {
    Default,
    Continue,
    DefaultForceIndent,
    DefaultSkipIndent,
    Stop
  }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance,
                         DataContext dataContext, EditorActionHandler originalHandler);

  Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext);
}
