// Stand-in for the host platform's com.intellij.codeInspection.HintAction.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;

/** An intention that can show itself as a hint in the editor. */
public interface HintAction extends IntentionAction {
  boolean showHint(Editor editor);
}
