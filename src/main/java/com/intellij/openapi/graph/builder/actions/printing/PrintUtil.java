package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.view.Graph2DPrinter;

/**
 * The print options of a graph: how many pages across and down the graph is spread over.
 */
public final class PrintUtil {
  static final String POSTER_COLUMNS = "Poster columns";
  static final String POSTER_ROWS = "Poster rows";

  private PrintUtil() {
  }

  public static OptionHandler createPrintOptions() {
    OptionHandler options = new OptionHandler("Print Options");
    // Defaults of one column and one row print the graph on a single page.
    options.addItem(POSTER_COLUMNS, 1);
    options.addItem(POSTER_ROWS, 1);
    return options;
  }

  /**
   * Hands the chosen options to the printer.
   */
  public static void initGraph2DPrinter(Graph2DPrinter printer, OptionHandler options) {
    printer.setPosterColumns(toInt(options.get(POSTER_COLUMNS)));
    printer.setPosterRows(toInt(options.get(POSTER_ROWS)));
  }

  private static int toInt(Object value) {
    // A missing option or any non-number value falls back to one page.
    return value instanceof Number ? ((Number)value).intValue() : 1;
  }
}
