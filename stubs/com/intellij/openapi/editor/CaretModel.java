// Stand-in for the host platform's com.intellij.openapi.editor.CaretModel.
package com.intellij.openapi.editor;

import java.util.List;
import java.util.function.Consumer;

/** The editor's caret; the stand-in's editors have one. */
public interface CaretModel {
  Caret getCurrentCaret();

  Caret getPrimaryCaret();

  default List<Caret> getAllCarets() {
    return List.of(getPrimaryCaret());
  }

  /**
   * Always 1 here, unlike the platform, where an editor can hold several carets.
   */
  default int getCaretCount() {
    return 1;
  }

  default int getOffset() {
    return getPrimaryCaret().getOffset();
  }

  default void moveToOffset(int offset) {
    getPrimaryCaret().moveToOffset(offset);
  }

  default void moveToOffset(int offset, boolean locateBeforeSoftWrap) {
    getPrimaryCaret().moveToOffset(offset, locateBeforeSoftWrap);
  }

  /**
   * blockSelection is ignored here.
   */
  default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
    getPrimaryCaret().moveCaretRelatively(columnShift, lineShift, withSelection, scrollToCaret);
  }

  default LogicalPosition getLogicalPosition() {
    return getPrimaryCaret().getLogicalPosition();
  }

  default VisualPosition getVisualPosition() {
    return getPrimaryCaret().getVisualPosition();
  }

  default void moveToLogicalPosition(LogicalPosition position) {
    Document document = getPrimaryCaret().getEditor().getDocument();
    int line = Math.min(position.line, Math.max(0, document.getLineCount() - 1));
    int start = document.getLineStartOffset(line);
    moveToOffset(Math.min(start + position.column, document.getLineEndOffset(line)));
  }

  default void runForEachCaret(Consumer<? super Caret> action) {
    for (Caret caret : getAllCarets()) action.accept(caret);
  }
}
