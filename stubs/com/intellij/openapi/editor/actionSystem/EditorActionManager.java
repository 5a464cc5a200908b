// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorActionManager.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The handlers of editor actions by action id, with plain ones for Enter, Backspace and Delete. */
public class EditorActionManager {
  private static final EditorActionManager ourInstance = new EditorActionManager();
  private final Map<String, EditorActionHandler> myHandlers = new ConcurrentHashMap<>();

  private EditorActionManager() {
    myHandlers.put("EditorEnter", new EditorWriteActionHandler() {
      @Override
      public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
        // Inserts a bare newline; the platform's Enter also indents the new line.
        EditorModificationUtil.insertStringAtCaret(editor, "\n");
      }
    });
    myHandlers.put("EditorBackSpace", new EditorWriteActionHandler() {
      @Override
      public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
        if (editor.getSelectionModel().hasSelection()) {
          EditorModificationUtil.deleteSelectedText(editor);
          return;
        }
        int offset = caret.getOffset();
        if (offset > 0) {
          editor.getDocument().deleteString(offset - 1, offset);
          caret.moveToOffset(offset - 1);
        }
      }
    });
    myHandlers.put("EditorDelete", new EditorWriteActionHandler() {
      @Override
      public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
        if (editor.getSelectionModel().hasSelection()) {
          EditorModificationUtil.deleteSelectedText(editor);
          return;
        }
        Document document = editor.getDocument();
        int offset = caret.getOffset();
        if (offset < document.getTextLength()) document.deleteString(offset, offset + 1);
      }
    });
  }

  public static EditorActionManager getInstance() {
    return ourInstance;
  }

  public EditorActionHandler getActionHandler(String actionId) {
    return myHandlers.get(actionId);
  }

  public EditorActionHandler setActionHandler(String actionId, EditorActionHandler handler) {
    return myHandlers.put(actionId, handler);
  }
}
