// Stand-in for the host platform's com.intellij.psi.search.searches.ExtensibleQueryFactory.
package com.intellij.psi.search.searches;

import com.intellij.util.QueryExecutor;
import com.intellij.util.QueryFactory;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.List;

/**
 * A search whose executors are also registered in the descriptor, under the namespace given and the
 * search class's name with a lower-case first letter (e.g. "org.jetbrains.plugins.ruby.rubySuperMethodsSearch").
 */
public class ExtensibleQueryFactory<Result, Parameters> extends QueryFactory<Result, Parameters> {
  private final String myEpName;

  protected ExtensibleQueryFactory(String epNamespace) {
    String name = getClass().getSimpleName();
    myEpName = epNamespace + "." + Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  protected ExtensibleQueryFactory() {
    this("com.intellij");
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<QueryExecutor<Result, Parameters>> getExecutors() {
    List<QueryExecutor<Result, Parameters>> result = new ArrayList<>(super.getExecutors());
    try {
      Host host = Host.get();
      for (PluginXml.Entry entry : host.entries(myEpName)) result.add((QueryExecutor<Result, Parameters>)host.instance(entry));
    }
    catch (IllegalStateException ignored) {
    }
    return result;
  }
}
