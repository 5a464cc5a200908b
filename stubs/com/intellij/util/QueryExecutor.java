// Stand-in for the host platform's com.intellij.util.QueryExecutor.
package com.intellij.util;

/** One source of results for a query. */
@FunctionalInterface
public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<? super Result> consumer);
}
