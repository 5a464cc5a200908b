/*
 * Prints a graph directly. It asks in turn for print options, a page format and the printer
 * dialog, then prints through a Darcula-aware Graph2DPrinter. The static doPrint,
 * setupBackgroundBeforePrint and rollbackBackgroundAfterPrint are also used by the print preview.
 * Under Darcula, setup switches to a white background, light colours and print mode, and rollback
 * switches back, so the two must always be paired.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.icons.AllIcons;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.view.BackgroundRenderer;
import com.intellij.openapi.graph.view.DefaultBackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DPrinter;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

@Deprecated
public class PrintGraphAction extends AbstractGraphAction {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.graph.builder.actions.printing.PrintGraphAction");
  /**
   * Kept per action instance, so the page setup chosen last time is offered again. It starts from
   * the printer's default page.
   */
  private PageFormat myPageFormat;

  public PrintGraphAction() {
  }

  public PrintGraphAction(Graph2D graph2D) {
    super(graph2D);
  }

  public void actionPerformed(AnActionEvent e, Graph2D graph2D) {
    Graph2DView view = getGraph2DView(graph2D);
    BackgroundRenderer renderer = view.getBackgroundRenderer();
    GraphBuilder builder = (GraphBuilder)e.getDataContext().getData(GraphBuilder.GRAPH_BUILDER_KEY);
    Graph2DPrinter printer = new DarculaAwareGraph2DPrinter(view);
    OptionHandler handler = PrintUtil.createPrintOptions();
    final Project project = e.getProject();
    PrintOptionsDialog dialog = new PrintOptionsDialog(project, handler);
    // Cancelling the options dialog stops the action before the printer job is touched.
    if (!dialog.showAndGet()) return;
    PrintUtil.initGraph2DPrinter(printer, handler);

    PrinterJob printJob = PrinterJob.getPrinterJob();

    if (myPageFormat == null) {
      myPageFormat = printJob.defaultPage();
    }
    PageFormat pf = printJob.pageDialog(myPageFormat);
    // PrinterJob.pageDialog returns the same object it was given when the user cancels, so
    // identity is how cancellation is detected.
    if (pf == myPageFormat) {
      return;
    }
    myPageFormat = pf;
    printJob.setPrintable(printer, myPageFormat);

    doPrint(graph2D, renderer, builder, printJob);
  }

  public static void doPrint(Graph2D graph2D, BackgroundRenderer renderer, GraphBuilder builder, PrinterJob printJob) {
    // Nothing is printed or changed if the printer dialog is cancelled. Otherwise the rollback
    // runs in finally even when print throws, and the error is logged.
    if (printJob.printDialog()) {
      try{
        setupBackgroundBeforePrint(graph2D, renderer, builder);
        printJob.print();
      }
      catch (Exception ex) {
        LOG.error(ex);
      } finally {
        rollbackBackgroundAfterPrint(renderer, builder);
      }
    }
  }

  public static void setupBackgroundBeforePrint(Graph2D graph2D, BackgroundRenderer renderer, GraphBuilder builder) {
    // Outside Darcula nothing is changed. The builder is optional, and a null builder just skips
    // rebuilding the graph.
    if (UIUtil.isUnderDarcula()) {
      if (renderer instanceof DefaultBackgroundRenderer) {
        ((DefaultBackgroundRenderer)renderer).setColor(Color.white);
      }

      JBColor.setDark(false);
      GraphViewUtil.setPrintMode(true);
      graph2D.getCurrentView().updateView();

      if (builder != null) {
        builder.updateGraph();
        builder.getGraph().updateViews();
      }
    }
  }

  public static void rollbackBackgroundAfterPrint(BackgroundRenderer renderer, GraphBuilder builder) {
    if (UIUtil.isUnderDarcula()) {
      GraphViewUtil.setPrintMode(false);

      // This only runs inside the Darcula branch, so the dark flag is set back to true here.
      JBColor.setDark(UIUtil.isUnderDarcula());

      // The background is reset to the theme background colour, not to the colour it had before
      // setup.
      if (renderer instanceof DefaultBackgroundRenderer) {
        ((DefaultBackgroundRenderer)renderer).setColor(JBColor.background());
      }
      if (builder != null) {
        builder.updateGraph();
      }
    }
  }

  public void update(AnActionEvent e, Graph2D graph2D) {
    final Presentation p = e.getPresentation();
    p.setText(ActionsBundle.message("action.Graph.print"));
    p.setIcon(AllIcons.Graph.Print);
  }
}
