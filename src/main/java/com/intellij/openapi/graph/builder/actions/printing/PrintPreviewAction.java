/*
 * Shows a print-preview dialog for a GraphBuilder's graph and prints from it. actionPerformedImpl,
 * which DiagramPrintHandler also calls, builds one printer and the preview panel for it. It adds
 * an Options button that reapplies settings and repaginates, and hides the panel's own Print
 * buttons. The dialog's OK button, renamed "Print...", sets the printable with the preview's page
 * format and hands over to PrintGraphAction.doPrint, which brings up the printer dialog.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.icons.AllIcons;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.view.BackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DPrinter;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.PrintPreviewPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.UIUtil;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

@Deprecated
public class PrintPreviewAction extends AbstractGraphAction<Graph2D> {
  public PrintPreviewAction() {
  }

  public PrintPreviewAction(Graph2D graph2D) {
    super(graph2D);
  }

  public void actionPerformed(AnActionEvent e, Graph2D graph2D) {
    Project project = getProject(e);
    if (project == null) return;

    GraphBuilder builder = (GraphBuilder)e.getDataContext().getData(GraphBuilder.GRAPH_BUILDER_KEY);
    // actionPerformedImpl takes the project and graph from the builder, so without one there is
    // nothing to preview.
    if (builder == null) return;
    PrinterJob printJob = PrinterJob.getPrinterJob();
    actionPerformedImpl(builder, printJob);
  }

  public static void actionPerformedImpl(GraphBuilder builder, PrinterJob printJob) {
    final Project project = builder.getProject();
    final Graph2D graph2D = builder.getGraph();
    Graph2DView view = getGraph2DView(graph2D);
    BackgroundRenderer renderer = view.getBackgroundRenderer();
    final Graph2DPrinter gp = new DarculaAwareGraph2DPrinter(view);
    // The panel receives the poster column count and the columns-times-rows product. For example,
    // 3 columns by 2 rows gives 6.
    final PrintPreviewPanel panel = GraphManager.getGraphManager().createPrintPreviewPanel(
        printJob, gp, gp.getPosterColumns(), gp.getPosterColumns() * gp.getPosterRows(), printJob.defaultPage());
    panel.setThreadingEnabled(false);

    final OptionHandler options = PrintUtil.createPrintOptions();
    Action optionAction = new AbstractAction("Options...") {
      public void actionPerformed(ActionEvent e) {
        PrintOptionsDialog dialog = new PrintOptionsDialog(project, options);
        if (!dialog.showAndGet()) return;
        // Options are applied to the same printer the preview and final print use, and setPages
        // then rebuilds the preview for the new poster grid.
        PrintUtil.initGraph2DPrinter(gp, options);
        panel.setPages(0, gp.getPosterColumns(), gp.getPosterColumns() * gp.getPosterRows());
      }
    };
    panel.addControlComponent(new JButton(optionAction));
    final JPanel panelComponent = panel.getJPanel();
    // hide the panel's own print buttons: printing goes through the dialog's 'Print...' button
    UIUtil.uiTraverser(panelComponent).filter(JButton.class).filter(component -> component.getText().startsWith("Print"))
      .consumeEach(component -> component.setVisible(false));

    new DialogWrapper(project) {
      {
        setTitle(ActionsBundle.message("action.Graph.print.preview"));
        init();
        // The OK button is renamed after init(), once the dialog's actions exist.
        getOKAction().putValue(Action.NAME, "Print...");
      }

      @Override
      protected String getDimensionServiceKey() {
        // The key lets DialogWrapper remember this dialog's size and position between openings.
        return "Diagram.Print.Preview.Dialog";
      }

      @Override
      protected JComponent createCenterPanel() {
        // The Darcula switch happens while the panel is being built, and the rollback is queued to
        // run later on the event thread. doPrint sets up and rolls back again around the actual
        // print.
        PrintGraphAction.setupBackgroundBeforePrint(graph2D, renderer, builder);
        ApplicationManager.getApplication().invokeLater(() -> PrintGraphAction.rollbackBackgroundAfterPrint(renderer, builder));
        return panelComponent;
      }

      @Override
      protected void doOKAction() {
        // super.doOKAction closes the preview first, and only then is the printable set and the
        // printer dialog shown.
        super.doOKAction();

        printJob.setPrintable(gp, panel.getPageFormat());
        PrintGraphAction.doPrint(graph2D, renderer, builder, printJob);
      }
    }.show();
  }

  public void update(AnActionEvent e, Graph2D graph2D) {
    e.getPresentation().setText(ActionsBundle.message("action.Graph.print.preview"));
    e.getPresentation().setIcon(AllIcons.Graph.PrintPreview);
  }
}
