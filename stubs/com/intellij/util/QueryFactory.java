// Stand-in for the host platform's com.intellij.util.QueryFactory.
package com.intellij.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** A search: the executors registered with it each add their results. */
public class QueryFactory<Result, Parameters> {
  private final List<QueryExecutor<Result, Parameters>> myExecutors = new CopyOnWriteArrayList<>();

  public void registerExecutor(QueryExecutor<Result, Parameters> executor) {
    myExecutors.add(executor);
  }

  public List<QueryExecutor<Result, Parameters>> getExecutors() {
    return myExecutors;
  }

  public Query<Result> createQuery(Parameters parameters) {
    return consumer -> {
      for (QueryExecutor<Result, Parameters> executor : getExecutors()) {
        if (!executor.execute(parameters, consumer)) return false;
      }
      return true;
    };
  }

  /** The same as createQuery, but each result comes once. */
  public Query<Result> createUniqueResultsQuery(Parameters parameters) {
    Query<Result> query = createQuery(parameters);
    return consumer -> {
      Set<Result> seen = new HashSet<>();
      return query.forEach(r -> !seen.add(r) || consumer.process(r));
    };
  }
}
