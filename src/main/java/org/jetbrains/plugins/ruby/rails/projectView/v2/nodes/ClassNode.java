/*
 * Builds a project-tree node for a Ruby class whose children are its methods and the classes
 * nested in it. buildChildren walks the class's structure elements and asks the overridable
 * createNodeForMethod for each method's node. It records each accepted child's text range in the
 * second output list. Nested classes become further ClassNode instances that carry the same
 * location root mark, and subclasses narrow the listed methods by returning null from the factory.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class ClassNode extends RailsPsiElementNode<RClass> {
  public ClassNode(@NotNull Module module, @NotNull RClass rClass, @Nullable String locationMark, ViewSettings viewSettings) {
    super(module, viewSettings, new NodeId<>(rClass, locationMark));
  }

  @Override
  protected @NotNull String getNamePrefix() {
    return "RClass";
  }

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> out, @NotNull List<? super TextRange> nestedEntitiesRanges) {
    final RClass rClass = extractNotNullPsiFromValue();
    final Module module = getModule();
    final List<RMethod> methods = RContainerUtil.selectElementsByType(rClass.getStructureElements(), RMethod.class);
    final String parentLocationRootMark = getLocationRootMark();
    for (RMethod rMethod : methods) {
      final MethodNode child = createNodeForMethod(module, rMethod, parentLocationRootMark);
      // A null from the factory drops the method entirely, so its text range is not reported as a
      // nested entity either.
      if (child != null) {
        out.add(child);
        nestedEntitiesRanges.add(rMethod.getTextRange());
      }
    }
    List<RClass> allClasses = RContainerUtil.getTopLevelClasses(rClass);
    for (RClass moduleClass : allClasses) {
      if (moduleClass instanceof RObjectClass) {
        continue;
      }
      nestedEntitiesRanges.add(moduleClass.getTextRange());
      // Nested classes are built as this base type, not as the calling subclass, so their methods
      // go through the default factory.
      out.add(new ClassNode(module, moduleClass, parentLocationRootMark, getSettings()));
    }
  }

  @Nullable
  protected MethodNode createNodeForMethod(Module module, RMethod rMethod, @Nullable String parentLocationRootMark) {
    return new MethodNode(module, rMethod, parentLocationRootMark, getSettings());
  }

  @Override
  public @NotNull RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CLASS;
  }

  public boolean expandOnDoubleClick() {
    return false;
  }

  @Nullable
  public String getNodeTypeName() {
    return null;
  }
}
