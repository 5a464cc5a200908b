// Stand-in for the profiler framework's com.intellij.profiler.api.NewCallTreeOnlyProfilerData.
package com.intellij.profiler.api;

import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.model.ThreadInfo;
import com.intellij.profiler.ui.flamechart.NativeCallChartNodeRenderer;

import java.io.PrintStream;
import java.util.Map;

/** Profiler data that is a call tree per thread, shown with a node renderer; prints as an indented tree of sample counts. */
public class NewCallTreeOnlyProfilerData implements ProfilerData {
  private final DummyCallTreeBuilder<BaseCallStackElement> myBuilder;
  private final NativeCallChartNodeRenderer myRenderer;

  public NewCallTreeOnlyProfilerData(DummyCallTreeBuilder<BaseCallStackElement> builder, NativeCallChartNodeRenderer renderer) {
    myBuilder = builder;
    myRenderer = renderer;
  }

  public DummyCallTreeBuilder<BaseCallStackElement> getBuilder() {
    return myBuilder;
  }

  public NativeCallChartNodeRenderer getRenderer() {
    return myRenderer;
  }

  public void print(PrintStream out) {
    for (Map.Entry<ThreadInfo, DummyCallTreeBuilder.Node<BaseCallStackElement>> root : myBuilder.getRoots().entrySet()) {
      out.println(root.getKey() + ": " + root.getValue().getCount() + " samples");
      for (DummyCallTreeBuilder.Node<BaseCallStackElement> child : root.getValue().getChildren()) print(child, 1, out);
    }
  }

  private void print(DummyCallTreeBuilder.Node<BaseCallStackElement> node, int depth, PrintStream out) {
    out.println("  ".repeat(depth) + node.getCount() + " " + myRenderer.getText(node.getElement()));
    for (DummyCallTreeBuilder.Node<BaseCallStackElement> child : node.getChildren()) print(child, depth + 1, out);
  }
}
