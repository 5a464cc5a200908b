// Stand-in for the host platform's com.intellij.openapi.extensions.ExtensionNotApplicableException.
package com.intellij.openapi.extensions;

/** Thrown by an extension's constructor to say that it does not apply here; the host then leaves it out. */
public final class ExtensionNotApplicableException extends RuntimeException {
  public static final ExtensionNotApplicableException INSTANCE = new ExtensionNotApplicableException();

  private ExtensionNotApplicableException() {
    super(null, null, false, false);
  }
}
