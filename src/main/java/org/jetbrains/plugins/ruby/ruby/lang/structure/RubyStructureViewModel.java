/*
 * Builds the structure view for a Ruby file: the root element wraps the whole file, and the model
 * decides which PSI elements become nodes and how they are sorted and expanded. Node providers add
 * inherited members to the tree, plus migration fields when a Rails model is found for the file.
 * An element becomes a node only if it passes the base class's check against the listed element
 * kinds; possible calls must also have a call type that carries a structure presentation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.MigrationFieldsNodeProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RubyStructureViewModel extends TextEditorBasedStructureViewModel
    implements StructureViewModel.ElementInfoProvider,
               StructureViewModel.ExpandInfoProvider {

  /**
   * Plain Ruby projects get only the inherited-members provider, while the Rails list below adds
   * migration fields to it.
   */
  private static final Collection<NodeProvider> PLAIN_RUBY_NODE_PROVIDERS =
      Collections.<NodeProvider>singletonList(new RubyInheritedMembersNodeProvider());

  private static final Collection<NodeProvider> NODE_PROVIDERS =
    Arrays.asList(new RubyInheritedMembersNodeProvider(),
                  new MigrationFieldsNodeProvider());

  @NotNull
  public Collection<NodeProvider> getNodeProviders() {
    final Collection<NodeProvider> result;
      final RFile file = getPsiFile();
    // A non-null Rails model for the file selects the larger provider list; otherwise only
    // inherited members are offered.
    if (RailsModel.fromFile(file) != null) {
      //there is a Rails project
      result = NODE_PROVIDERS;
    } else {
      //plain Ruby project
      result =   PLAIN_RUBY_NODE_PROVIDERS;
    }
    return result;
  }

  public RubyStructureViewModel(final RFile psiFile, @Nullable Editor editor) {
    super(editor, psiFile);
  }

  /**
   * The constructor passes an RFile to the base class, so this downcast holds for models built
   * through it.
   */
  protected RFile getPsiFile() {
    return (RFile)super.getPsiFile();
  }

  @NotNull
  public StructureViewTreeElement getRoot() {
    return new RubyStructureViewElement(getPsiFile());
  }

  /**
   * The element kinds that may appear as structure nodes; the base class's suitability test uses
   * this array, and isSuitable narrows calls further.
   */
  protected static final Class[] SUITABLE_CLASSES = new Class[]{
      RFile.class,
      RModule.class,
      RClass.class,
      RObjectClass.class,
      RMethod.class,
      RSingletonMethod.class,
      RAliasStatement.class,
      RField.class,
      RCall.class,
      RConstant.class,
      RGlobalVariable.class
  };

  @NotNull
  protected Class[] getSuitableClasses() {
    return SUITABLE_CLASSES;
  }

  protected boolean isSuitable(final PsiElement element) {
    if (!super.isSuitable(element)) return false;
    // A possible call is kept only when its call type carries a structure presentation, so
    // ordinary calls are left out of the tree; every other element passes once the base check
    // does.
    return (!(element instanceof RPossibleCall)) || ((RPossibleCall)element).getCallType() instanceof CallTypeWithStructurePresentation;
  }

  @NotNull
  public Sorter[] getSorters() {
    // Only alphabetical sorting is offered, and a new array is built on each call.
    return new Sorter[]{Sorter.ALPHA_SORTER};
  }

  public boolean shouldEnterElement(Object element) {
    // Only class nodes are entered by the framework's element-entry check; modules, methods and
    // other nodes are not.
    return element instanceof RClass;
  }

  public boolean isAlwaysShowsPlus(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Classes and modules show an expand marker before their children are computed, even if they
    // turn out empty.
    return value instanceof RClass || value instanceof RModule;
  }

  public boolean isAlwaysLeaf(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Aliases, fields, constants and globals are treated as leaves, so the tree never asks them
    // for children.
    return value instanceof RAliasStatement ||
           value instanceof RField ||
           value instanceof RConstant ||
           value instanceof RGlobalVariable;
  }

  public boolean isAutoExpand(@NotNull final StructureViewTreeElement element) {
    // No node is expanded automatically; expansion is left to the smart-expand setting below.
    return false;
  }

  public boolean isSmartExpand() {
    return true;
  }

}
