/*
 * Links diagrams to the IDE's generic print action. It accepts a data context only when it holds a
 * GraphBuilder, and then opens the diagram print preview with a new PrinterJob.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.ide.actions.PrintActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.graph.builder.GraphBuilder;

import java.awt.print.PrinterJob;

import org.jetbrains.annotations.NotNull;

public class DiagramPrintHandler extends PrintActionHandler {
  @Override
  public boolean canPrint(@NotNull DataContext dataContext) {
    // instanceof is false for null, so canPrint rejects contexts without a builder, and the cast
    // in print gets one when canPrint was checked first.
    return dataContext.getData(GraphBuilder.GRAPH_BUILDER_KEY) instanceof GraphBuilder;
  }

  @Override
  public void print(@NotNull DataContext dataContext) {
    GraphBuilder builder = (GraphBuilder)dataContext.getData(GraphBuilder.GRAPH_BUILDER_KEY);
    PrinterJob printJob = PrinterJob.getPrinterJob();
    PrintPreviewAction.actionPerformedImpl(builder, printJob);
  }
}
