// Stand-in for the host platform's com.intellij.openapi.application.TransactionGuard.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;

/** Runs a model-changing runnable on the dispatch thread. */
public class TransactionGuard {
  private static final TransactionGuard ourInstance = new TransactionGuard();

  public static TransactionGuard getInstance() {
    return ourInstance;
  }

  /**
   * parentDisposable is ignored here, unlike the platform.
   */
  public static void submitTransaction(Disposable parentDisposable, Runnable transaction) {
    ApplicationManager.getApplication().invokeLater(transaction);
  }

  public void submitTransactionAndWait(Runnable transaction) {
    ApplicationManager.getApplication().invokeAndWait(transaction);
  }
}
