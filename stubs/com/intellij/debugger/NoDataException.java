// Stand-in for the host platform's com.intellij.debugger.NoDataException.
package com.intellij.debugger;

/** A position manager has no data for the place asked about. */
public class NoDataException extends Exception {
  public static final NoDataException INSTANCE = new NoDataException();

  private NoDataException() {
    super("No data", null, false, false);
  }
}
