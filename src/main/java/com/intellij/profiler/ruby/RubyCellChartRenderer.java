/*
 * Renders flame chart nodes for rbspy call stack samples by choosing a label that fits inside each
 * node's rectangle and a color scheme for each frame. When the full text is too wide, RbSpy frames
 * get a shortened label: the method name, "...", as many path parts as fit, and the line number.
 * Other nodes, and RbSpy frames whose method name alone is too wide, use the parent renderer's
 * trimming. Colors separate C function frames, frames whose file is in the project content, and
 * all others, which use a private gem scheme.
 */
package com.intellij.profiler.ruby;

import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.ui.flamechart.ColorType;
import com.intellij.profiler.ui.flamechart.FlameChartColorScheme;
import com.intellij.profiler.ui.flamechart.FlameChartColors;
import com.intellij.profiler.ui.flamechart.NativeCallChartNodeRenderer;
import com.intellij.ui.JBColor;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public class RubyCellChartRenderer extends NativeCallChartNodeRenderer {
  /**
   * One shared renderer; the constructor stays protected, so subclasses can still be created.
   */
  public static final @NotNull RubyCellChartRenderer INSTANCE = new RubyCellChartRenderer();

  protected RubyCellChartRenderer() {
    super();
  }

  @Override
  public @NotNull String getText(@NotNull BaseCallStackElement element) {
    return super.getText(element);
  }

  @Override
  public @NotNull String fillTextInsideNode(@NotNull BaseCallStackElement node, @NotNull Rectangle2D rect, @NotNull FontMetrics fontMetrics) {
    // Four pixels are kept free for padding, so a node 100 wide accepts only labels narrower than
    // 96.
    double allowedForNodeWidth = rect.getWidth() - 4.0;  // offsets
    String text = getText(node);

    if (fontMetrics.stringWidth(text) < allowedForNodeWidth) {
      return text;
    }
    if (!(node instanceof RbSpyCallStackElement)) {
      return super.fillTextInsideNode(node, rect, fontMetrics);
    }
    RbSpyCallStackElement rbSpyCallStackElement = (RbSpyCallStackElement)node;

    String methodName = rbSpyCallStackElement.getMethodName();
    // The shortened label always contains the whole method name, so if the name alone is too wide,
    // shortening cannot help.
    if (fontMetrics.stringWidth(methodName) >= allowedForNodeWidth) {
      return super.fillTextInsideNode(node, rect, fontMetrics);
    }
    // prepend as many trailing path parts as still fit into the node
    StringBuilder result = new StringBuilder();
    for (String dir : rbSpyCallStackElement.getElementPathParts()) {
      String dirWithSeparator = File.separatorChar + dir;
      String currString = getStackElementPresentationString(rbSpyCallStackElement,dirWithSeparator + result);
      if (fontMetrics.stringWidth(currString) >= allowedForNodeWidth) break;
      result.insert(0, dirWithSeparator);
    }
    String resultString = result.toString();
    // If not even the first part fits, only the bare method name is shown, with no "..." or line
    // number.
    if (resultString.isEmpty()) return methodName;
    return getStackElementPresentationString(rbSpyCallStackElement, resultString);
  }

  @Override
  public @NotNull FlameChartColorScheme getColorScheme(@NotNull BaseCallStackElement node) {
    // C function frames are checked first and always get the native colors.
    if (node instanceof RbSpyParser.CFunctionStackElement) {
      return FlameChartColors.NATIVE.INSTANCE;
    }

    if (node instanceof RbSpyCallStackElement) {
      RbSpyCallStackElement spyCallStackElement = (RbSpyCallStackElement)node;
      VirtualFile file = spyCallStackElement.getFile();
      // Only a frame with a file and a project, whose file is in that project's content, gets the
      // JAVA scheme. A frame with a null file or project, or a file outside the content, falls
      // through to the gem scheme.
      if (file != null
          && spyCallStackElement.getProject() != null
          && ProjectRootManager
              .getInstance(spyCallStackElement.getProject())
              .getFileIndex()
              .isInContent(spyCallStackElement.getFile())) {
        return FlameChartColors.JAVA.INSTANCE;
      }
    }

    return GemFrameChartColorScheme.INSTANCE;
  }

  private static @NotNull String getStackElementPresentationString(@NotNull RbSpyCallStackElement rbSpyCallStackElement,
                                                                  @NotNull String pathSubstring) {
    return rbSpyCallStackElement.getMethodName() + " ..." + pathSubstring + ":" + rbSpyCallStackElement.getLineNo();
  }

  /**
   * The foreground colors reuse the background colors. Each inactive color is the shadow of an
   * active one.
   */
  private static class GemFrameChartColorScheme extends FlameChartColorScheme {
    static final GemFrameChartColorScheme INSTANCE = new GemFrameChartColorScheme();

    @Override
    protected @NotNull JBColor produce(@NotNull ColorType type) {
      switch (type) {
        case FOREGROUND:
        case FOREGROUND_HOVER:
          return colorize(ColorType.BACKGROUND);
        case FOREGROUND_INACTIVE:
          return colorize(ColorType.BACKGROUND_INACTIVE);
        case FOREGROUND_HOVER_INACTIVE:
          return colorize(ColorType.BACKGROUND_HOVER_INACTIVE);
        case BACKGROUND:
        case SEARCH_OK:
          // JBColor takes a light-theme value and a dark-theme value.
          return new JBColor(0xf0c286, 0xa68355);
        case BACKGROUND_HOVER:
        case SEARCH_OK_HOVER:
          return new JBColor(0xe0b780, 0x917651);
        case BACKGROUND_INACTIVE:
          return shadow(ColorType.BACKGROUND);
        case BACKGROUND_HOVER_INACTIVE:
          return shadow(ColorType.BACKGROUND_HOVER);
        case SEARCH_OK_INACTIVE:
          return shadow(ColorType.SEARCH_OK);
        case SEARCH_OK_HOVER_INACTIVE:
          return shadow(ColorType.SEARCH_OK_INACTIVE);
        case SEARCH_FAIL:
          return new JBColor(0xc2a37a, 0x695843);
        case SEARCH_FAIL_HOVER:
          return new JBColor(0x99846a, 0x574d42);
        case SEARCH_FAIL_INACTIVE:
          return shadow(ColorType.SEARCH_FAIL);
        case SEARCH_FAIL_HOVER_INACTIVE:
          return shadow(ColorType.SEARCH_FAIL_HOVER);
      }
      // Fallback for any ColorType the switch does not list.
      return colorize(ColorType.BACKGROUND);
    }
  }
}
