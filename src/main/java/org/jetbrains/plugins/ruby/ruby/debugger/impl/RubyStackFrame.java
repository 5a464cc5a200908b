/*
 * Represents one suspended Ruby frame in the IDE debugger. It maps the frame's file and line to an
 * editor position, loads the frame's variables into the variables tree, draws the frame's label in
 * the frames list, and supplies an evaluator and smart step-into targets. The constructor resolves
 * the source position once, and getSourcePosition, isInProjectFrame, customizePresentation and
 * getEvaluator all read that field. A null position therefore gives a "not available" label and no
 * evaluator. Variable loading runs on a pooled thread and calls the shared debugger proxy, which
 * it first waits on to be ready.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.ProcessedGlobalsCollector;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyStepVariant;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.RubyVariable;

public class RubyStackFrame extends XStackFrame {
  private static final Logger LOG = Logger.getInstance(RubyStackFrame.class);
  /**
   * Every instance returns this one shared object from getEqualityObject, so any two Ruby frames
   * compare equal through it.
   */
  private final static Object RUBY_STACK_FRAME_EQUALITY_OBJECT = new Object();
  protected Project myProject;
  /**
   * Filled lazily by getSmartStepIntoVariants and null until its first call.
   */
  private List<RubyStepVariant> mySmartStepIntoVariants;
  boolean myIsUnableToStepSuspensionStack = false;

  @Override
  public Object getEqualityObject() {
    return RUBY_STACK_FRAME_EQUALITY_OBJECT;
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    // Runs off the calling thread because waiting for the proxy and reading variables block.
    // Results reach the tree only through node, and the globals group is added last with the last
    // flag set to true.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        myDebuggerProxy.waitForDebuggerProxyReady();
        List<RubyVariable> variables = new LinkedList<>();
        // With no location, only the frame's own variables and the globals group are listed.
        if (myFrame.getLocation() != null) {
          if (myFrame.getLocation().getType() == RubySuspensionLocation.Type.METHOD) {
            String symbol = ContainerUtil.getLastItem(myFrame.getLocation().getLocationMethods());
            // The receiver is added for method locations unless the innermost method is yield, or
            // the method list is empty and getLastItem gives null.
            if (symbol != null && !symbol.equals("yield")) {
              variables.add(myFrame.getReceiver());
            }
          }
          // The return value appears only when the backend reports support for it and the frame is
          // stopped at a LEAVE location.
          if (myFeatures.isObtainingReturnValuesSupported() && myFrame.getLocation().getType() == RubySuspensionLocation.Type.LEAVE) {
            variables.add(myFrame.getReturnValue());
          }
        }
        // The resulting order is receiver, then return value, then the frame's variables.
        variables.addAll(Arrays.asList(myFrame.getVariables()));
        RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myXSourcePosition, node, variables.toArray(new RubyVariable[0]), this,
                                                        true, false, false);
        // The globals group gets the names gathered from the nodes already in node, so it must be
        // built after the variables above are added.
        XValueGroup globalVariablesValueGroup = RubyDebugValueFactory.createGlobalVariables(myProject, myXSourcePosition, myDebuggerProxy,
                                                                                            collectProcessedGlobals(node), this);
        node.addChildren(XValueChildrenList.bottomGroup(globalVariablesValueGroup), true);
      }
      catch (RubyDebuggerException e) {
        // A debugger error is only logged at info level, and whatever children were added before
        // it stay in node.
        LOG.info(e);
      }
    });
  }

  private Set<String> collectProcessedGlobals(@NotNull XCompositeNode node) {
    // Walks the variable nodes of node for this frame and returns the global names the collector
    // recorded as processed.
    ProcessedGlobalsCollector collector = new ProcessedGlobalsCollector(myProject, myXSourcePosition);
    collector.addVariableNodes(node, this);
    return collector.getProcessedGlobals();
  }

  @Nullable protected XSourcePosition myXSourcePosition;
  @NotNull private final RubyDebuggerFeatureBean myFeatures;
  private final RubyThread myRubyThread;
  private final RubyFrame myFrame;
  protected RubyDebuggerProxy myDebuggerProxy;

  public RubyStackFrame(Project project,
                        @NotNull RubyDebugProcess debugProcess,
                        RubyDebuggerProxy proxy,
                        RubyThread rubyThread,
                        @NotNull RubyFrame frame) {
    myProject = project;
    myRubyThread = rubyThread;
    myFrame = frame;
    myDebuggerProxy = proxy;
    // The converter builds the editor position from the frame's file, line and location, and it
    // may return null.
    myXSourcePosition =
      debugProcess.getPositionConverter()
        .createLocalPosition(new RubyPosition(myFrame.getFile(), myFrame.getLine(), myFrame.getLocation()));

    myFeatures = debugProcess.myFeatures;

    // A negative line leaves no usable position, so it is cleared and the frame is treated as
    // having no source.
    if (myXSourcePosition != null && myXSourcePosition.getLine() < 0) {
      myXSourcePosition = null;
    }
  }

  @Nullable
  public XSourcePosition getSourcePosition() {
    return myXSourcePosition;
  }

  @NotNull
  public final RubyDebuggerFeatureBean getFeatures() {
    return myFeatures;
  }

  /**
   * True only when a position exists and its file is inside the project content, so frames in
   * files outside it are drawn grayed through processAttributes.
   */
  public boolean isInProjectFrame() {
    XSourcePosition sourcePosition = getSourcePosition();
    if (sourcePosition == null) return false;
    VirtualFile file = sourcePosition.getFile();
    return ProjectRootManager.getInstance(myProject).getFileIndex().isInContent(file);
  }

  @Override
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    XSourcePosition sourcePosition = getSourcePosition();

    if (sourcePosition != null) {
      final VirtualFile file = sourcePosition.getFile();
      final Document document = FileDocumentManager.getInstance().getDocument(file);
      // If the document or PSI file is missing, nothing is appended and the label stays empty.
      if (document == null) return;
      PsiFile psiFile = PsiDocumentManager.getInstance(myProject).getPsiFile(document);
      if (psiFile == null) return;

      boolean inProjectFrame = isInProjectFrame();

      final int lineNumber = sourcePosition.getLine();

      // A line past the document's end cannot give a start offset, so the label stays empty.
      if (lineNumber >= document.getLineCount()) return;

      final int lineStartOffset = document.getLineStartOffset(lineNumber);
      // The element at the first character of the line picks the format through its enclosing
      // RContainer.
      PsiElement element = psiFile.findElementAt(lineStartOffset);

      RContainer container = PsiTreeUtil.getParentOfType(element, RContainer.class);

      if (container instanceof RMethod) {
        // 1 selects the name format flags for the method
        component.append(
                RMethodPresentationUtil.formatName(((RMethod)container), 1),
                processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(" [", processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(file.getName(), processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(":", processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append(String.valueOf(lineNumber + 1), processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));
        component.append("]", processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES));

        container = container.getParentContainer();
        // The enclosing container is appended in gray, unless the method sits directly in the
        // file.
        if (container != null && !(container instanceof PsiFile)) {
          component.append(" (", processAttributes(inProjectFrame, SimpleTextAttributes.GRAYED_ATTRIBUTES));
          component.append(RContainerPresentationUtil.getContainerNameWithLocation(container, false),
                           processAttributes(inProjectFrame, SimpleTextAttributes.GRAYED_ATTRIBUTES));
          component.append(")", processAttributes(inProjectFrame, SimpleTextAttributes.GRAYED_ATTRIBUTES));
        }
      }
      else {
        component.append(file.getName(), processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(":", processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ATTRIBUTES));
        component.append(String.valueOf(lineNumber + 1), processAttributes(inProjectFrame, SimpleTextAttributes.REGULAR_ATTRIBUTES));
      }
      component.setIcon(AllIcons.Debugger.Frame);
    }
    else {
      // Shown when the frame has no resolvable source position.
      component.append(RBundle.message("ruby.debugger.stackframe.not.available"), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
  }

  public RubyThread getRubyThread() {
    return myRubyThread;
  }

  /**
   * Project frames keep their attributes. For other frames, any italic style maps to
   * GRAY_ITALIC_ATTRIBUTES and every other style to GRAYED_ATTRIBUTES, for example
   * REGULAR_ITALIC_ATTRIBUTES becomes gray italic.
   */
  public static SimpleTextAttributes processAttributes(boolean inProjectFrame, @NotNull SimpleTextAttributes originalAttributes) {
    if (inProjectFrame) {
      return originalAttributes;
    }

    return (originalAttributes.getStyle() & SimpleTextAttributes.STYLE_ITALIC) != 0 ?
           SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES : SimpleTextAttributes.GRAYED_ATTRIBUTES;
  }

  @Override
  public XDebuggerEvaluator getEvaluator() {
    // Expressions can be evaluated only in frames that have a source position.
    return myXSourcePosition != null ? new RubyDebuggerEvaluator(myProject, this, myDebuggerProxy) : null;
  }

  public RubyFrame getFrame() {
    return myFrame;
  }

  public List<RubyStepVariant> getSmartStepIntoVariants() {
    // Asks the proxy only while the cache is null, and later calls reuse the first non-null list.
    if (mySmartStepIntoVariants == null) {
      mySmartStepIntoVariants = myDebuggerProxy.getSmartStepIntoVariants();
    }

    return mySmartStepIntoVariants;
  }

  public String getName() {
    return myFrame.getName();
  }
}
