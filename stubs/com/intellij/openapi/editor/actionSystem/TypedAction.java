// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.TypedAction.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.EditorModificationUtil;

/** Typing into an editor: the raw handler gets each character; the default one inserts it at the caret. */
public class TypedAction {
  private static final TypedAction ourInstance = new TypedAction();

  /**
   * Unlike the platform, this default raw handler never calls the handler set by setupHandler.
   */
  private TypedActionHandler myRawHandler = (editor, charTyped, dataContext) -> {
    if (EditorModificationUtil.checkModificationAllowed(editor)) {
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(charTyped));
    }
  };
  private TypedActionHandler myHandler = myRawHandler;

  public static TypedAction getInstance() {
    return ourInstance;
  }

  public TypedActionHandler getRawHandler() {
    return myRawHandler;
  }

  public TypedActionHandler setupRawHandler(TypedActionHandler handler) {
    TypedActionHandler old = myRawHandler;
    myRawHandler = handler;
    return old;
  }

  public TypedActionHandler getHandler() {
    return myHandler;
  }

  public TypedActionHandler setupHandler(TypedActionHandler handler) {
    TypedActionHandler old = myHandler;
    myHandler = handler;
    return old;
  }

  public void actionPerformed(com.intellij.openapi.editor.Editor editor, char charTyped, DataContext dataContext) {
    myRawHandler.execute(editor, charTyped, dataContext);
  }
}
