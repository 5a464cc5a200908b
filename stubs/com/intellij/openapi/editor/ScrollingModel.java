// Stand-in for the host platform's com.intellij.openapi.editor.ScrollingModel.
package com.intellij.openapi.editor;

/** The stand-in's editors are not shown, so scrolling changes nothing. */
public interface ScrollingModel {
  default void scrollToCaret(ScrollType scrollType) {
  }

  default void scrollTo(LogicalPosition position, ScrollType scrollType) {
  }
}
