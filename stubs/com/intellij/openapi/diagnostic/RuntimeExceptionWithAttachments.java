// Stand-in for the host platform's com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments.
package com.intellij.openapi.diagnostic;

public class RuntimeExceptionWithAttachments extends RuntimeException {
  /**
   * Unlike the platform class, no getAttachments() here exposes these.
   */
  private final Attachment[] myAttachments;

  public RuntimeExceptionWithAttachments(String message, Attachment... attachments) {
    super(message);
    myAttachments = attachments;
  }

  public RuntimeExceptionWithAttachments(Throwable cause, Attachment... attachments) {
    super(cause);
    myAttachments = attachments;
  }

  public RuntimeExceptionWithAttachments(String message, Throwable cause, Attachment... attachments) {
    super(message, cause);
    myAttachments = attachments;
  }
}
