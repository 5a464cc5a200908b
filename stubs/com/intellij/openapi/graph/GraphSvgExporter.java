// Stand-in for the Diagrams plug-in's graph library: com.intellij.openapi.graph.GraphSvgExporter.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/** Writes a graph's current view to an SVG file (gzipped for "svgz"), the view's picture embedded in it. */
public class GraphSvgExporter {
  private static final GraphSvgExporter INSTANCE = new GraphSvgExporter();

  public static GraphSvgExporter getGraphSvgExporter() {
    return INSTANCE;
  }

  public void exportToSvg(Graph2D graph, String path, String extension) throws IOException {
    Graph2DView view = graph.getCurrentView();
    JComponent canvas = view.getCanvasComponent();
    int width = Math.max(1, canvas.getWidth());
    int height = Math.max(1, canvas.getHeight());
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    canvas.printAll(g);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                 "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + width +
                 "\" height=\"" + height + "\">\n  <image width=\"" + width + "\" height=\"" + height +
                 "\" xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/>\n</svg>\n";
    try (OutputStream out = "svgz".equalsIgnoreCase(extension) ? new GZIPOutputStream(new FileOutputStream(path))
                                                               : new FileOutputStream(path)) {
      out.write(svg.getBytes(StandardCharsets.UTF_8));
    }
  }
}
