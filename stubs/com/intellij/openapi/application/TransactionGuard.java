// Stand-in for the host platform's com.intellij.openapi.application.TransactionGuard.
package com.intellij.openapi.application;

public class TransactionGuard {
}
