// Stand-in for the host platform's com.intellij.openapi.application.QueryExecutorBase.
package com.intellij.openapi.application;

public class QueryExecutorBase<T, U> {
}
