/*
 * Turns rbspy JSON output, one sample per line, into call stacks for a call-tree builder.
 * consumeLine parses each JSON object, maps its "trace" array to stack elements, attaches thread
 * information built from "pid" and the optional "thread_id", and adds the reversed stack with
 * weight 1. C-function frames all share one stack element, so they merge in the tree.
 */
package com.intellij.profiler.ruby;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.DummyCallTreeBuilder;
import com.intellij.profiler.LineByLineParser;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.profiler.model.NativeThread;
import com.intellij.profiler.model.NoThreadInfoInProfilerData;
import com.intellij.profiler.model.ThreadInfo;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RbSpyParser extends LineByLineParser {
  @NotNull
  private static final String C_FUNCTION = "<c function>";
  @NotNull
  private static final CFunctionStackElement C_FUNCTION_STACK_ELEMENT = new CFunctionStackElement();
  @NotNull
  private static final String TRACE = "trace";
  @NotNull
  private final DummyCallTreeBuilder<BaseCallStackElement> myBuilder;
  @Nullable
  private final Project myProject;
  @NotNull
  private final JsonParser myJsonParser;

  public RbSpyParser(@NotNull DummyCallTreeBuilder<BaseCallStackElement> builder,
                     @Nullable Project project) {
    myBuilder = builder;
    myProject = project;
    myJsonParser = new JsonParser();
  }

  @Override
  public void consumeLine(@Nullable String line) {
    if (line == null) return;
    // Any line not starting with "{", such as a blank line, is ignored rather than parsed.
    if (!line.startsWith("{")) return;

    List<BaseCallStackElement> stackElements = new LinkedList<>();
    JsonObject jsonObject = myJsonParser.parse(line).getAsJsonObject();
    JsonArray traceArray = jsonObject.get(TRACE).getAsJsonArray();
    for (JsonElement element: traceArray) {
      assert element instanceof JsonObject;
      JsonObject elementObject = (JsonObject)element;
      String nameElement = getField(elementObject, "name");
      // A C-function frame is recognised by its name alone, and its path and line fields are never
      // read.
      if (C_FUNCTION.equals(nameElement)) {
        stackElements.add(C_FUNCTION_STACK_ELEMENT);
        continue;
      }
      // These asserts only run when assertions are enabled; otherwise a null value reaches the
      // element constructor or parseInt.
      assert nameElement != null;
      String relativePathElement = getField(elementObject, "relative_path");
      assert relativePathElement != null;
      String absolutePathElement = getField(elementObject, "absolute_path");
      // samples that pass through the pid logger script are dropped entirely
      if (absolutePathElement!= null && absolutePathElement.endsWith("rubymine_profiler_pid_logger.rb")) return;
      String linenoElement = getField(elementObject, "lineno");
      assert linenoElement != null;
      // getAsString also returns JSON numbers as text, so a lineno of 42 arrives as "42" and is
      // parsed back to 42.
      stackElements.add(new RbSpyCallStackElement(nameElement,
                                                  relativePathElement,
                                                  absolutePathElement,
                                                  Integer.parseInt(linenoElement),
                                                  myProject));
    }

    // A sample from process 1234 gets the thread name "ruby pid=1234".
    String rubyThreadName = "ruby pid=" + jsonObject.get("pid").getAsString();
    ThreadInfo threadInfo;
    JsonElement threadId = jsonObject.get("thread_id");
    if (threadId != null) {
      // The decimal thread id is shown in hex, so "255" becomes "0xff".
      String rubyThreadId = "0x" + Long.toHexString(Long.parseLong(jsonObject.get("thread_id").getAsString()));
      threadInfo = new NativeThread(rubyThreadId, rubyThreadName);
    }
    else {
      threadInfo = NoThreadInfoInProfilerData.INSTANCE;
    }
    // The trace is reversed before it is handed to the builder, and each sample counts once.
    myBuilder.addStack(threadInfo, ContainerUtil.reverse(stackElements), 1);
  }

  @Nullable
  private static String getField(@NotNull JsonObject jsonObject, @NotNull String fieldName) {
    JsonElement element = jsonObject.get(fieldName);
    // An explicit JSON null gives null, which lets callers treat an absolute_path of null as
    // missing.
    if (element.isJsonNull()) return null;
    return element.getAsString();
  }

  /**
   * One shared instance stands for every C function, so all such frames carry the same name "<c
   * function>".
   */
  static class CFunctionStackElement extends BaseCallStackElement {
    @Override
    public @NotNull String fullName() {
      return C_FUNCTION;
    }
  }
}
