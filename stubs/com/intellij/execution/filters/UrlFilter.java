// Stand-in for the host platform's com.intellij.execution.filters.UrlFilter.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes the http(s), ftp and file URLs in console text into links. */
public class UrlFilter implements Filter {
  private static final Pattern URL = Pattern.compile("\\b(?:https?|ftp|file)://[^\\s\"'<>]+[^\\s\"'<>.,;:)\\]]");

  public UrlFilter() {
  }

  public UrlFilter(Project project) {
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = URL.matcher(line);
    while (matcher.find()) {
      String url = matcher.group();
      // Clicking only prints the URL here; the platform's filter opens it in a browser.
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(), project -> System.out.println("open " + url)));
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
