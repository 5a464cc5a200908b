/*
 * Supplies the diagram framework with Rails model classes as nodes and with their association
 * properties as node items. findInDataContext picks a sample model class for the current module
 * and caches it on the module's Rails facet, so later calls skip the model scan. Node items are
 * read from the module's AssociationManager once parseFields has walked the class's symbol
 * hierarchy. The name, type and icon of each item are then worked out from what the item is, and
 * AssociationProperty items get a data type string and an icon chosen by their migration field
 * kind.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.rails.associations.AssociationManager;
import com.intellij.diagram.rails.associations.AssociationProperty;
import com.intellij.diagram.rails.associations.MigrationFiledType;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ArrayUtilRt;

import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsUmlElementManager extends AbstractDiagramElementManager<RClass> {
  /**
   * Cache slot stored as user data on the module's BaseRailsFacet. It is written only when a
   * non-null sample class is found, so a module whose app yields no class scans again on every
   * call.
   */
  private static final Key<RClass> PRECALC_SAMPLE_CLASS_KEY = Key.create("rails.uml.sample.class");

  @Override
  public RClass findInDataContext(DataContext context) {
    Module module = RModuleUtil.getInstance().getModule(context);
    // Without a module there is no facet or Rails app to consult, so no sample class is offered.
    if (module == null) return null;

    BaseRailsFacet facet = BaseRailsFacet.getInstance(module);
    RClass precalculated = PRECALC_SAMPLE_CLASS_KEY.get(facet);    
    // A class cached by an earlier call is returned at once, without walking the models.
    if (precalculated != null) return precalculated;

    //TODO use DataKey?
    RailsApp app = RailsApp.fromModule(module);
    if (app == null) return null;

    final Ref<RClass> result = Ref.create();
    // only the first model is needed as a sample
    app.processModels((RailsModel model) -> {
      result.set(model.getRClass());
      return false;
    });
    // Only a non-null class is cached, so an app that gave no class is searched again next time.
    if (result.get() != null) {
      PRECALC_SAMPLE_CLASS_KEY.set(facet, result.get());
    }
    return result.get();
  }


  @Override
  public boolean isAcceptableAsNode(final Object element) {
    return element instanceof RClass;
  }

  @Override
  public String getElementTitle(RClass element) {
    return element.getName();
  }

  @Override
  public SimpleColoredText getItemName(final Object element, final DiagramState presentation) {
    String text = null;

    // A valid RClass shows its fully qualified, nesting-aware name from its symbol. Other valid
    // containers and named PSI elements show their plain name, and an AssociationProperty shows
    // its own name.
    if (element instanceof RContainer && ((RContainer) element).isValid()) {
      if (element instanceof RClass) {
        Symbol symbol = SymbolUtil.getSymbolByContainer(((RContainer) element));
        if (symbol != null) text = symbol.getFQNWithNesting().toString();
      } else {
        text = ((RContainer) element).getName();
      }
    } else if (element instanceof PsiNamedElement) {
      text = ((PsiNamedElement) element).getName();
    } else if (element instanceof AssociationProperty) {
      text = ((AssociationProperty) element).getName();
    } else text = "";

    // A null from the lookups above, for example a class with no symbol, falls back to the
    // element's toString.
    if (text == null) text = element.toString();
    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public Object[] getNodeItems(final RClass parent) {
    // Items exist only for classes that belong to a module. Anything outside a module gets an
    // empty array.
    final Module module = ModuleUtilCore.findModuleForPsiElement(parent);
    if (module != null) {
      final AssociationManager associationManager = AssociationManager.getInstance(module);
      // parseFields walks the class hierarchy before the association manager is asked for this
      // class's properties.
      parseFields(parent);
      return associationManager.getProperties(parent).toArray();
    }
    return ArrayUtilRt.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public SimpleColoredText getItemType(final Object element) {
    if (element instanceof AssociationProperty) {
      AssociationProperty property = (AssociationProperty) element;
      // A property without a data type shows its name in the type column instead, so a property
      // named posts with no data type reads posts in both columns.
      String type = property.getDataType() != null ? property.getDataType() : property.getName();   
      // Style 0 is plain text, neither bold nor italic, drawn in the current theme's foreground
      // colour.
      return new SimpleColoredText(type, new SimpleTextAttributes(0, JBColor.foreground()));
    }
    return super.getItemType(element);
  }

  @Override
  public Icon getItemIcon(final Object element, final DiagramState presentation) {
    if (element instanceof AssociationProperty) {
      final MigrationFiledType type = ((AssociationProperty) element).getMigrationFiledType();
      // Each migration field kind maps to the icon of its category in RailUmlCategoryManager.
      // Non-property elements use the default icon from the superclass.
      switch (type) {
        case ASSOCIATION:
          return RailUmlCategoryManager.ASSOCIATION_FIELDS.getIcon();
        case MIGRATION:
          return RailUmlCategoryManager.MIGRATION_FIELDS.getIcon();
        case SYSTEM_DB:
          return RailUmlCategoryManager.DB_FIELDS.getIcon();
      }
    }
    return super.getItemIcon(element, presentation);
  }

  /**
   * Collects the field-like symbols reached from rClass into a map from field name to the defining
   * element and its inferred Ruby type.
   */
  private static HashMap<String, Pair<RPsiElement, RType>> parseFields(final RClass rClass) {
    final HashMap<String, Pair<RPsiElement, RType>> myFields = new HashMap<String, Pair<RPsiElement, RType>>();

    final Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
    final ActiveRecordModel activeRecordModel = ActiveRecordModel.fromClass(rClass);
    // ActiveRecord models use the wider Types.FIELDS set. Other classes look only at instance
    // fields and their reader and writer accessors.
    final TypeSet set = activeRecordModel != null ? Types.FIELDS : new TypeSet(Type.INSTANCE_FIELD, Type.FIELD_READER, Type.FIELD_WRITER);

    // The class is required to resolve to a symbol before the hierarchy walk starts.
    assert symbol != null;
    SymbolHierarchy.processSymbolChildren(symbol, new SymbolProcessor() {
      @Override
      public boolean process(Symbol symbol) {
        // Returning false stops the walk when ActiveRecord::Base or ActiveResource::Base is
        // reached, so symbols from those framework base classes are not collected.
        if (symbol.getFQNWithNesting().equals(FQN.Builder.fromString("ActiveRecord::Base"))) return false;
        if (symbol.getFQNWithNesting().equals(FQN.Builder.fromString("ActiveResource::Base"))) return false;

        // Only class symbols contribute. Each one is filtered by the chosen type set, with rClass
        // as the context.
        if (symbol.getType() == Type.CLASS) {
          List<Symbol> fields = Symbol.getSymbolsByFilter(symbol, Symbol.Filter.byTypes(set), rClass);
          for (Symbol field : fields) {
            PsiElement candidate = field.getPsiElement();
            if (candidate instanceof RPsiElement) {
              // A field whose defining call is an association call is skipped.
              if (AssociationsUtil.isAssociationCall(ArgumentFakePsiElement.getCallByArgument(candidate))) continue;
              final RPsiElement element = (RPsiElement) candidate;
              // The first symbol seen for a name wins, and later ones with the same name are
              // ignored.
              if (myFields.containsKey(element.getName())) continue;
              // Only expressions carry an inferred type. Other elements are stored with a null
              // type.
              RType type = candidate instanceof RExpression ? ((RExpression) candidate).getType() : null;
              myFields.put(element.getName(), Pair.create(element, type));
            }
          }
        }
        return true;
      }

      @Override
      public String getName() {
        return "Base";
      }

      @Override
      public PsiElement getInvocationPoint() {
        // The walk uses rClass itself as its invocation point.
        return rClass;
      }
    });

    return myFields;
  }
  @Override
  public String getNodeTooltip(RClass element) {
    return element.getName();
  }
}
