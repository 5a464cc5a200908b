// Stand-in for the host platform's com.intellij.openapi.application.QueryExecutorBase.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

/** A query executor that hands each result to the consumer; it stops when the consumer says so. */
public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) {
    myRequireReadAction = requireReadAction;
  }

  protected QueryExecutorBase() {
    this(false);
  }

  @Override
  public final boolean execute(Params queryParameters, Processor<? super Result> consumer) {
    boolean[] stopped = new boolean[1];
    Processor<Result> wrapper = r -> {
      if (stopped[0]) return false;
      if (!consumer.process(r)) stopped[0] = true;
      return !stopped[0];
    };
    if (myRequireReadAction) {
      ApplicationManager.getApplication().runReadAction((Computable<Object>)() -> {
        processQuery(queryParameters, wrapper);
        return null;
      });
    }
    else {
      processQuery(queryParameters, wrapper);
    }
    return !stopped[0];
  }

  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);
}
