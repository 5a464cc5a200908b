// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.DocCommandGroupId.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.Document;

/** The undo group of commands on one document. */
public final class DocCommandGroupId {
  private final Document myDocument;
  private final Object myGroupId;

  private DocCommandGroupId(Document document, Object groupId) {
    myDocument = document;
    myGroupId = groupId;
  }

  public static DocCommandGroupId noneGroupId(Document document) {
    return new DocCommandGroupId(document, new Object());
  }

  public Document getDocument() {
    return myDocument;
  }

  public Object getGroupId() {
    return myGroupId;
  }
}
