// Stand-in for the host platform's com.intellij.openapi.editor.Editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;
import java.awt.Point;

/** An editor of a document, with a caret and a selection. */
public interface Editor extends UserDataHolder {
  Document getDocument();

  Project getProject();

  CaretModel getCaretModel();

  SelectionModel getSelectionModel();

  ScrollingModel getScrollingModel();

  EditorSettings getSettings();

  JComponent getComponent();

  JComponent getContentComponent();

  boolean isViewer();

  boolean isDisposed();

  default boolean isOneLineMode() {
    return false;
  }

  default boolean isInsertMode() {
    return true;
  }

  default boolean isColumnMode() {
    return false;
  }

  default LogicalPosition offsetToLogicalPosition(int offset) {
    Document document = getDocument();
    int line = document.getLineNumber(offset);
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  /**
   * Same line and column as the logical position; folding and soft wraps are ignored here.
   */
  default VisualPosition offsetToVisualPosition(int offset) {
    LogicalPosition position = offsetToLogicalPosition(offset);
    return new VisualPosition(position.line, position.column);
  }

  default int logicalPositionToOffset(LogicalPosition position) {
    Document document = getDocument();
    if (document.getLineCount() == 0) return 0;
    int line = Math.min(position.line, document.getLineCount() - 1);
    return Math.min(document.getLineStartOffset(line) + position.column, document.getLineEndOffset(line));
  }

  default LogicalPosition visualToLogicalPosition(VisualPosition position) {
    return new LogicalPosition(position.line, position.column);
  }

  /**
   * Fixed 8-by-16 pixel cells, unlike the platform, which measures the editor's font.
   */
  default Point visualPositionToXY(VisualPosition position) {
    return new Point(position.column * 8, position.line * 16);
  }

  default int getLineHeight() {
    return 16;
  }
}
