// Stand-in for the host platform's com.intellij.diagnostic.AttachmentFactory.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.editor.Document;

public class AttachmentFactory {
  public static Attachment createAttachment(Document document) {
    return new Attachment("document.txt", document.getText());
  }
}
