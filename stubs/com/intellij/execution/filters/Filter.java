// Stand-in for the host platform's com.intellij.execution.filters.Filter.
package com.intellij.execution.filters;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds links and highlights in one line of console output. */
public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /**
   * @param line          the line, with its line end
   * @param entireLength  the console's text length at the end of this line
   * @return what was found, with offsets into the console's text; null for nothing
   */
  Result applyFilter(String line, int entireLength);

  class ResultItem {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;
    private final TextAttributes myHighlightAttributes;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this(highlightStartOffset, highlightEndOffset, hyperlinkInfo, null);
    }

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo, TextAttributes highlightAttributes) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
      myHighlightAttributes = highlightAttributes;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return myHyperlinkInfo;
    }

  }

  class Result extends ResultItem {
    private final List<ResultItem> myResultItems;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this(highlightStartOffset, highlightEndOffset, hyperlinkInfo, null);
    }

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo, TextAttributes highlightAttributes) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo, highlightAttributes);
      myResultItems = null;
    }

    public Result(List<ResultItem> resultItems) {
      super(-1, -1, null, null);
      myResultItems = resultItems;
    }

    public List<ResultItem> getResultItems() {
      return myResultItems != null ? myResultItems : Collections.singletonList(this);
    }

    public HyperlinkInfo getFirstHyperlinkInfo() {
      for (ResultItem item : getResultItems()) {
        if (item.getHyperlinkInfo() != null) return item.getHyperlinkInfo();
      }
      return null;
    }
  }

  /** Runs the filters on a line one after another and joins what they found. */
  static Result applyAll(List<? extends Filter> filters, String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    for (Filter filter : filters) {
      Result result = filter.applyFilter(line, entireLength);
      if (result != null) items.addAll(result.getResultItems());
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
