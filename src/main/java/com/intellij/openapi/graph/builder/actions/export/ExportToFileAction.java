/*
 * Saves the current graph view as an image file picked in a save dialog. The proposed file sits
 * next to the context file and takes its name without extension, or "diagram" when there is no
 * context file. If the chosen file has no known extension, ".png" is appended. The view is then
 * reframed at zoom 1.0 around the graph's bounding box with a 20-unit margin. SVG-type extensions
 * go to the SVG exporter, and the others are drawn from the canvas by saveImage. The finally block
 * turns export mode off and restores the zoom and viewpoint whether the export succeeded or not.
 */
package com.intellij.openapi.graph.builder.actions.export;

import com.intellij.icons.AllIcons;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.graph.GraphSvgExporter;
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ExportToFileAction extends AbstractGraphAction<Graph2D> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.graph.builder.actions.export.ExportToFileAction");
  /**
   * The extension check lower-cases the name first, so "Diagram.PNG" is kept as it is, while
   * "diagram.bmp" becomes "diagram.bmp.png".
   */
  private static final String[] EXTs = {"png", "jpg", "gif", "svg", "svgz"};
  private static final FileSaverDescriptor SAVE_DESCRIPTOR =
    new FileSaverDescriptor("Save as Image", "Save diagram as image", EXTs);

  public ExportToFileAction() {
    this(null);
  }

  public ExportToFileAction(Graph2D graph) {
    super(graph, ActionsBundle.message("action.Graph.export.to.file"), AllIcons.ToolbarDecorator.Export);
  }

  public void actionPerformed(AnActionEvent e, Graph2D graph) {
    Project project = getProject(e);
    if (project == null) return;
    VirtualFile vf = CommonDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    // With no context file, dir stays null and the save dialog opens at its own default location.
    VirtualFile dir = vf == null ? null : vf.getParent();
    String name = "diagram";
    if (vf != null) {
      name = FileUtilRt.getNameWithoutExtension(vf.getPresentableName());
    }
    VirtualFileWrapper wrapper = FileChooserFactory.getInstance().createSaveFileDialog(SAVE_DESCRIPTOR, project)
                                                    .save(dir, name);
    File result = wrapper == null ? null : wrapper.getFile();
    if (result == null) return;
    if (!ArrayUtil.contains(FileUtilRt.getExtension(result.getName()).toLowerCase(), EXTs)) {
      result = new File(result.getPath() + ".png");
    }
    Graph2DView view = (Graph2DView)graph.getCurrentView();
    // The viewpoint and zoom are captured before tuneGraph2DView changes them, so the finally
    // block can put the user's view back afterwards.
    Point2D originalViewPoint2D = view.getViewPoint2D();
    double originalZoom = view.getZoom();
    JComponent comp = tuneGraph2DView(view);
    try {
      GraphViewUtil.setExportMode(true);
      String ext = FileUtilRt.getExtension(result.getName());
      // A case-insensitive prefix match sends both "svg" and "svgz" to the SVG exporter, and ext
      // is passed along unchanged.
      if (StringUtil.startsWithIgnoreCase(ext, "svg")){
        GraphSvgExporter.getGraphSvgExporter().exportToSvg(graph, result.getPath(), ext);
      } else {
        saveImage(result, comp);
      }
    }
    catch (Exception ex) {
      // The exception is logged, not rethrown, and the finally block still restores the view.
      LOG.error(ex);
    } finally {
      GraphViewUtil.setExportMode(false);

      view.setZoom(originalZoom);
      // The world rectangle is recomputed for the restored zoom before the viewpoint is set, in
      // the same order tuneGraph2DView uses.
      GraphViewUtil.updateWorldRect(view);
      view.setViewPoint2D(originalViewPoint2D.getX(), originalViewPoint2D.getY());

    }
  }

  /**
   * Paints the component into an RGB image the size of the component, then writes it with ImageIO,
   * using the file extension as the format name. On Retina displays the image is doubled and the
   * graphics scaled by 2, so a 400x300 canvas gives an 800x600 image. TYPE_INT_RGB has no alpha
   * channel.
   */
  private static void saveImage(File result, JComponent comp) throws IOException {
    final int width = comp.getWidth();
    final int height = comp.getHeight();

    BufferedImage bi;
    Graphics2D graphics;
    if (UIUtil.isRetina()) {
      bi = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_RGB);
      graphics = (Graphics2D)bi.getGraphics();
      graphics.scale(2, 2);
    } else {
      bi = UIUtil.createImage(width, height, BufferedImage.TYPE_INT_RGB);
      graphics = (Graphics2D)bi.getGraphics();
    }
    comp.paint(graphics);
    // The stream is closed in the finally block even if ImageIO.write throws.
    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed") FileOutputStream os = new FileOutputStream(result.getPath());
    try {
      ImageIO.write(bi, FileUtilRt.getExtension(result.getName()), os);
    } finally {
      os.close();
    }
  }

  /**
   * Fits the canvas to the graph with a 20-unit margin on each side. For example, a bounding box
   * at (100,50) of size 300x200 gives viewpoint (80,30) and canvas bounds 340x240. saveImage uses
   * that canvas size as the image size.
   */
  private static JComponent tuneGraph2DView(Graph2DView view) {
    view.setZoom(1.0);
    Rectangle box = view.getGraph2D().getBoundingBox();
    GraphViewUtil.updateWorldRect(view);
    view.setViewPoint2D(box.getX() - 20, box.getY() - 20);
    JComponent canvas = view.getCanvasComponent();
    canvas.setBounds(0, 0, (int)box.getWidth() + 40, (int)box.getHeight() + 40);
    return canvas;
  }

}
