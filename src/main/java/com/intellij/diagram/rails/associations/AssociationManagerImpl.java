/*
 * Builds an in-memory graph of the Rails application's model classes for a diagram. Nodes are the
 * classes found under the models root, and edges are association and inheritance relationships
 * between them. Construction runs initializeMaps, which first walks the model files to fill
 * myClasses and myFirstClassMap. It then pairs has_many, has_one, habtm and belongs_to
 * associations with their reverse so that a pair yields one edge, adds Mongoid embedded_in edges
 * and finally superclass edges. Queries such as getRelationships and getProperties only read the
 * resulting relationship set, and refresh discards everything and rebuilds it.
 */
package com.intellij.diagram.rails.associations;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PairConsumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.mongoid.MongoModel;
import org.jetbrains.plugins.ruby.mongoid.associations.MongoAssociation;
import org.jetbrains.plugins.ruby.mongoid.associations.MongoAssociationFactory;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsParser;
import org.jetbrains.plugins.ruby.rails.associations.RailsAssociationFactory;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class AssociationManagerImpl extends AssociationManager {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.rails.db.associationsEditor.model.AssociationDataModel");

  private final Module myModule;
  /**
   * Maps each fully qualified name to the first class declaration met during the file walk. Later
   * partial declarations of the same name appear in myClasses but not here, so edge targets and
   * superclass lookups resolve to this first declaration.
   */
  private Map<FQN, RClass> myFirstClassMap = new HashMap<FQN, RClass>();
  /**
   * Every top-level and nested model declaration found, including repeated partial declarations of
   * one name. The list object is final and is cleared, not replaced, by refresh.
   */
  private final List<RClass> myClasses = new ArrayList<RClass>();
  /**
   * Set only after both nodes and edges are built. initializeMaps returns at once while it is
   * true, so refresh must reset it before rebuilding.
   */
  private volatile boolean myInitialized = false;
  private Set<AssociationRelationship> myRelationships = new HashSet<AssociationRelationship>();
  /**
   * Edges indexed by both endpoint classes and filled by registerEdge. It is created in
   * initializeMaps, so it is null until then.
   */
  private Map<RClass, List<AssociationRelationship>> myClass2Relationships;
  private final RailsApp myApp;
  private final AssociationsParser myAssociationsParser;

  /**
   * The whole model is built eagerly here, so construction walks the models directory, parses
   * associations and checks for cancellation through ProgressManager.
   */
  public AssociationManagerImpl(Module module) {
    myModule = module;
    myApp = RailsApp.fromModule(module);
    myAssociationsParser = AssociationsParser.getInstance(myModule);
    initializeMaps();
  }

  @Override
  @NotNull
  public Collection<RClass> getModelClasses() {
    return myClasses;
  }

  @Override
  public List<AssociationProperty> getProperties(RClass rClass) {
    // Properties are collected in a set keyed by name and association flag (see
    // AssociationProperty.equals). A DB column and a Mongo field of the same name collapse to the
    // one added first, while a column and an association of the same name both stay.
    final HashSet<AssociationProperty> properties = new HashSet<AssociationProperty>();

    final ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
    if (model != null) {
      final Collection<MigrationField> dbFields = model.getDBFields();
      if (dbFields != null) {
        for (MigrationField migrationField : dbFields) {
          final AssociationProperty property = new AssociationProperty(myModule, migrationField);
          final String dataType = migrationField.getDataType();
          // Columns whose type is unknown are left out of the result.
          if (dataType != null) {
            property.setDataType(dataType);
            properties.add(property);
          }
        }
      }
    }

    final MongoModel mongoModel = MongoModel.fromClass(rClass);
    if (mongoModel != null) {
      mongoModel.processFields(field -> {
        final AssociationProperty property = new AssociationProperty(myModule, field);
        properties.add(property);
      });
    }

    // Edges are read in both directions between rClass and every model, so an association declared
    // on either side contributes a property. Inheritance edges carry no association and are
    // skipped below.
    for (RClass aClass : myClasses) {
      final List<AssociationRelationship> to = getRelationships(rClass, aClass);
      final List<AssociationRelationship> from = getRelationships(aClass, rClass);

      // getRelationships builds a new list on every call, so appending to it leaves the stored
      // relationship set unchanged.
      to.addAll(from);

      for (AssociationRelationship relationship : to) {
        Association association = relationship.getAssociation();
        if (association != null) {
          AssociationProperty property = new AssociationProperty(myModule, association.getName());

          final List<AssociatedItem> resolvedItems = association.getResolvedItems();

          // The same property object is added once per resolved item. After the first add the set
          // ignores it, but setDataType still changes that object, so with resolved items Post
          // then Comment the type shown is Comment, the last one.
          for (AssociatedItem resolvedItem : resolvedItems) {
            RClass resolvedModel = resolvedItem.getRClass();

            property.setDataType(resolvedModel.getName());

            properties.add(property);
          }
        }
      }
    }

    final ArrayList<AssociationProperty> list = new ArrayList<AssociationProperty>(properties);
    // Sorts by name; a pair where either name is null compares as equal.
    Collections.sort(list, (o1, o2) -> {
      final String o1Name = o1 != null ? o1.getName() : null;
      final String o2Name = o2 != null ? o2.getName() : null;
      return o1Name != null && o2Name != null ? o1Name.compareTo(o2Name) : 0;
    });
    return list;
  }

  @Override
  public List<AssociationRelationship> getRelationships(RClass source, RClass target) {
    // Linear scan over every registered edge, matching with isEquivalentTo rather than equals.
    // Direction matters, so (a, b) and (b, a) give different lists.
    final ArrayList<AssociationRelationship> relationships = new ArrayList<>();
    for (AssociationRelationship edge : myRelationships) {
      if (source.isEquivalentTo(edge.getSourceClass()) && target.isEquivalentTo(edge.getTargetClass())) {
        relationships.add(edge);
      }
    }
    return relationships;
  }

  @Override
  public void refresh() {
    // Clearing happens before myInitialized is reset. initializeMaps then replaces the maps and
    // the set with new instances, while myClasses keeps the same list object.
    myClasses.clear();
    myFirstClassMap.clear();
    myClass2Relationships.clear();
    myRelationships.clear();
    myInitialized = false;
    initializeMaps();
  }

  private void initializeMaps() {
    if (myInitialized) return;
    LOG.assertTrue(myApp != null);
    myFirstClassMap = new HashMap<FQN, RClass>();
    myRelationships = new HashSet<AssociationRelationship>();
    myClass2Relationships = new HashMap<RClass, List<AssociationRelationship>>();

    RailsApp app = RailsApp.fromModule(myModule);
    assert app != null;

    // A null models root leaves the model empty: addAllNodes returns early, and since myClasses
    // stays empty no association or inheritance edges follow.
    final VirtualFile root = app.getModelsRoot();
    final long start = System.currentTimeMillis();

    // Progress is indeterminate while nodes are collected. Edge building then reports 0.1, and the
    // final belongs_to pass moves from 0.9 toward 1.0.
    setProgress(-1, "Building nodes...");
    addAllNodes(root);

    setProgress(0.1, "Building edges...");
    addAllEdges();


    if (ApplicationManager.getApplication().isInternal()) {
      LOG.info("Creating association data model took " + (System.currentTimeMillis() - start) + " ms");
    }

    myInitialized = true;
  }

  private void addAllNodes(@Nullable VirtualFile root) {
    if (root == null) return;

    // SKIP_ROOT leaves out the root directory itself. Every file below it at any depth is read,
    // and returning true continues into subdirectories.
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor(VirtualFileVisitor.SKIP_ROOT) {
      public boolean visitFile(@NotNull VirtualFile file) {
        ProgressManager.checkCanceled();

        if (!file.isDirectory()) {
          final PsiFile psiFile = PsiManager.getInstance(myModule.getProject()).findFile(file);
          if (psiFile instanceof RFile) {
            addNodes((RFile)psiFile);
          }
        }
        return true;
      }
    });
  }

  private void addAllEdges() {
    // used holds associations already consumed as one side of an edge, so they do not become a
    // second edge when their own class is reached. unusedBelongs holds belongs_to associations
    // with no resolved target. modelsCache memoizes partial declaration sets for this pass only.
    final Set<Association> used = new HashSet<>();
    final Set<Association> unusedBelongs = new HashSet<>();
    final Map<RClass, Set<RClass>> modelsCache = new HashMap<>();

    // For has_one and has_many, a found reverse belongs_to is also dropped from unusedBelongs
    // because its edge now exists as the reverse side.
    final PairConsumer<Association, Association> hasOneOrManyAction = (association, reverseAssociation) -> {
      //adding to used no matter what
      used.add(association);
      if (reverseAssociation != null) {
        used.add(reverseAssociation);
        unusedBelongs.remove(reverseAssociation);
      }
    };
    final PairConsumer<Association, Association> habtmAction = (association, reverseAssociation) -> {
      used.add(association);
      if (reverseAssociation != null) used.add(reverseAssociation);
    };

    // Order of myClasses matters here. The first class of a pair to be reached creates the edge
    // and marks both sides used, so the other side is skipped by the check below.
    for (RClass rClass : myClasses) {
      final Set<RClass> models = getMyDeclarations(rClass, modelsCache);
      final Condition<Association> habtmCondition = createHABTMCondition(models);
      for (Association association : myAssociationsParser.getAllAssociations(rClass)) {
        ProgressManager.checkCanceled();

        if (association.getFactory() == RailsAssociationFactory.getInstance()) {

          if (used.contains(association)) continue; // added as reverse on previous steps

          Condition<Association> associationCondition = createHasOneOrManyCondition(models, association);

          final AssociationType type = association.getType();
          // A habtm reverse must itself be habtm and resolve to any declaration of this class.
          if (type == AssociationType.HAS_AND_BELONGS_TO_MANY) {
            createEdgeForHas(rClass, association, habtmCondition, habtmAction, modelsCache);
            continue;
          }
          if (type == AssociationType.HAS_MANY || type == AssociationType.HAS_ONE) {
            createEdgeForHas(rClass, association, associationCondition, hasOneOrManyAction, modelsCache);
            continue;
          }
          // A belongs_to creates its own edge only when the target class and its superclasses have
          // no has_one or has_many pointing back at this class. Otherwise the edge is left to that
          // has_one or has_many when its class is processed.
          if (type == AssociationType.BELONGS_TO) {
            final List<AssociatedItem> resolvedItems = association.getResolvedItems();
            for (AssociatedItem resolvedItem : resolvedItems) {
              final Association reverseAssociation = findReverseRec(
                candidate -> (candidate.getType() == AssociationType.HAS_MANY || candidate.getType() == AssociationType.HAS_ONE) &&
                             candidate.getResolvedItems().stream().anyMatch(item -> models.contains(item.getRClass())),
                modelsCache, resolvedItem.getRClass(), new HashSet<>());
              if (reverseAssociation == null) {
                // The habtm condition is passed here, so a reverse is attached only if the target
                // has a habtm pointing back. The edge is registered either way if the target is a
                // displayed model.
                createEdgeForHas(rClass, association, habtmCondition, habtmAction, modelsCache);
              }
            }
            if (resolvedItems.isEmpty()) {
              unusedBelongs.add(association);
            }
          }
          continue;
        }
        if (association.getFactory() == MongoAssociationFactory.getInstance()) {
          createMongoEdge((MongoAssociation) association);
        }
      }
    }

    // i counts processed entries, so with four unused entries the bar shows 0.9, 0.925, 0.95 and
    // 0.975. Each edge here runs from the association's own item to a resolved target and has no
    // reverse.
    double i = 0;
    for (Association belongs : unusedBelongs) {
      AssociatedItem model = belongs.getItem();
      for (AssociatedItem resolvedModel : belongs.getResolvedItems()) {
        if (model != null) {
          final AssociationRelationship edge = new AssociationRelationship(model.getRClass(), resolvedModel.getRClass(), belongs, null);
          registerEdge(edge);
        }
      }
      double progress = (0.9 + i++ / unusedBelongs.size() * 0.1);
      setProgress(progress, "Finishing edges...");
    }

    // Inheritance edges come last and do not depend on associations.
    addInheritanceEdges();
  }

  private void createMongoEdge(final MongoAssociation association) {
    // Only embedded_in associations produce edges here, and other Mongo association types add
    // nothing. Edges run from the embedded class to its container.
    final AssociatedItem item = association.getItem();
    for (AssociatedItem resolvedItem : association.getResolvedItems()) {
      // An embedded_in edge is registered only when an embeds_one or embeds_many reverse on the
      // resolved item points back at the item.
      if (association.getType() == AssociationType.EMBEDDED_IN) {
        final List<Association> reverseAssociations = resolvedItem.getAssociations();
        for (Association reverseAssociation : reverseAssociations) {
          if (reverseAssociation.getResolvedItems().stream().anyMatch(back -> item.getRClass().equals(back.getRClass()))
              && (reverseAssociation.getType() == AssociationType.EMBEDS_ONE || reverseAssociation.getType() == AssociationType.EMBEDS_MANY)) {
            final AssociationRelationship relationship = new AssociationRelationship(
              item.getRClass(),
              resolvedItem.getRClass(),
              association,
              reverseAssociation);
            registerEdge(relationship);
          }
        }
      }
    }
  }

  private void addInheritanceEdges() {
    // Each entry of myClasses, including repeated partial declarations, is checked and may yield
    // its own edge to the parent.
    for (RClass rClass : myClasses) {
      final RClass parentClazz = getSuperClass(rClass);
      if (parentClazz != null) {
        AssociationRelationship edge = new AssociationRelationship(rClass, parentClazz, null, null);
        registerEdge(edge);
      }
    }
  }

  @Nullable
  private RClass getSuperClass(RClass typeDefinition) {
    final Symbol symbol = SymbolUtil.getSymbolByContainer(typeDefinition);
    if (!(symbol instanceof ClassModuleSymbol)) {
      return null;
    }

    // The parent is looked up by fully qualified name among first declarations, so a superclass
    // not declared under the models root gives null and no edge.
    final Symbol superClassSymbol = ((ClassModuleSymbol)symbol).getSuperClassSymbol(null);
    final FQN fullName = (superClassSymbol != null) ? superClassSymbol.getFQNWithNesting() : FQN.INVALID;
    return myFirstClassMap.get(fullName);
  }

  private static void setProgress(final double progress, @Nullable final String text) {
    final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    if (progressIndicator != null) {
      // A negative value switches the indicator to indeterminate, and any other value is shown as
      // a fraction.
      if (progress < 0) {
        progressIndicator.setIndeterminate(true);
      } else {
        progressIndicator.setIndeterminate(false);
        progressIndicator.setFraction(progress);
      }
      progressIndicator.setText(text);
    }
  }

  private static Condition<Association> createHABTMCondition(final Set<RClass> models) {
    // A candidate matches only if it is habtm and at least one of its targets is among the given
    // declarations.
    return association -> association.getResolvedItems().stream().anyMatch(resolvedItem -> {
      return models.contains(resolvedItem.getRClass()) && association.getType() == AssociationType.HAS_AND_BELONGS_TO_MANY;
    });
  }

  private static Condition<Association> createHasOneOrManyCondition(final Set<RClass> models, final Association association) {
    // For each target of the candidate, if it is one of this class's declarations, the candidate
    // qualifies as a belongs_to, or as the same kind with equal through models. Otherwise, for an
    // association with an as option, a polymorphic belongs_to named like that option qualifies.
    return candidate -> candidate.getResolvedItems().stream().anyMatch(resolvedItem -> {
      if (models.contains(resolvedItem.getRClass())) {
        return candidate.getType() == AssociationType.BELONGS_TO ||
               candidate.getType() == association.getType() &&
               candidate.getThroughModels().equals(association.getThroughModels());
      }
      final String as = association.getAs();
      if (as != null) {
        return candidate.getType() == AssociationType.BELONGS_TO &&
               candidate.isPolymorphic() &&
               Comparing.strEqual(candidate.getName(), as);
      }
      return false;
    });
  }

  private Set<RClass> getMyDeclarations(final RClass typeDefinition, Map<RClass, Set<RClass>> cache) {
    // A null class, which findReverseRec passes when a superclass lookup fails, yields an empty
    // set.
    if (typeDefinition == null) return Collections.emptySet();

    final Set<RClass> models = cache.get(typeDefinition);
    if (models != null) return models;

    final Set<RClass> partials = new HashSet<>();
    // The class itself is always included. Other partial declarations are kept only if they are
    // classes in this module's content and not in edge Rails files.
    final Collection<RContainer> classes = RubyFQNUtil.getFQNBasedPartialDeclarations(typeDefinition, false, null);

    partials.add(typeDefinition);
    for (RContainer aClass : classes) {
      PsiFile file = aClass.getContainingFile();
      ModuleFileIndex index = ModuleRootManager.getInstance(myModule).getFileIndex();
      final VirtualFile vFile = file.getVirtualFile();
      if (aClass instanceof RClass && !myApp.isEdgeRailsFile(file) && vFile != null && index.isInContent(vFile)) {
        partials.add((RClass)aClass);
      }
    }
    cache.put(typeDefinition, partials);
    return partials;
  }

  private void createEdgeForHas(RClass rClass,
                                Association association,
                                Condition<Association> condition,
                                PairConsumer<Association, Association> postAddAction,
                                Map<RClass, Set<RClass>> modelsCache) {
    for (AssociatedItem resolvedItem : association.getResolvedItems()) {
      final RClass resolvedClass = resolvedItem.getRClass();
      // A fresh visited set per lookup keeps cycle detection local to this search.
      final Association reverseAssociation = findReverseRec(condition, modelsCache, resolvedClass, new HashSet<>());
      Symbol symbol = SymbolUtil.getSymbolByContainer(resolvedClass);
      FQN fqn = symbol != null ? symbol.getFQNWithNesting(): resolvedClass.getFQN();
      RClass first = myFirstClassMap.get(fqn);
      if (first != null) { //only add relationships to displayed in diagram models
        final AssociationRelationship edge = new AssociationRelationship(rClass, first, association, reverseAssociation);
        registerEdge(edge);
      }
      // The post action runs whenever a reverse is found, even if the target is not a displayed
      // model, so the reverse is still marked used.
      if (reverseAssociation != null) {
        postAddAction.consume(association, reverseAssociation);
      }
    }
  }

  @Nullable
  private Association findReverseRec(Condition<Association> condition,
                                     Map<RClass, Set<RClass>> modelsCache,
                                     RClass resolvedModel,
                                     Set<RClass> visited) {
    // The search climbs from the target's declarations to the superclass of one declaration,
    // picked by set iteration, until a reverse is found or a class repeats. For Admin < User with
    // no match in Admin, it continues in User, then User's parent. A missing superclass passes
    // null, which gives an empty set and ends the recursion.
    visited.add(resolvedModel);
    final Set<RClass> classes = getMyDeclarations(resolvedModel, modelsCache);
    Association reverseAssociation = findReverse(condition, classes);
    if (reverseAssociation == null && classes.size() > 0) {
      final RClass cl = classes.iterator().next();
      RClass superClass = getSuperClass(cl);
      if (!visited.contains(superClass)) {
        return findReverseRec(condition, modelsCache, superClass, visited);
      }
    }
    return reverseAssociation;
  }

  @Nullable
  private Association findReverse(Condition<Association> condition, Set<RClass> classes) {
    for (RClass current : classes) {
      // Returns the first matching association of the first declaration that has one; declarations
      // are tried in the set's iteration order.
      Association reverseAssociation = ContainerUtil.find(myAssociationsParser.getAllAssociations(current), condition);
      if (reverseAssociation != null) {
        return reverseAssociation;
      }
    }
    return null;
  }

  private void registerEdge(AssociationRelationship relationship) {
    // A self-referencing edge, whose source equals its target, is listed once under that class
    // instead of twice.
    addRelationshipToMap(relationship, relationship.getSourceClass(), myClass2Relationships);
    if (!relationship.getSourceClass().equals(relationship.getTargetClass())) {
      addRelationshipToMap(relationship, relationship.getTargetClass(), myClass2Relationships);
    }
    myRelationships.add(relationship);
  }

  private static void addRelationshipToMap(AssociationRelationship edge, RClass key,
                                           Map<RClass, List<AssociationRelationship>> map) {
    List<AssociationRelationship> relationships = map.get(key);

    if (relationships == null) {
      relationships = new ArrayList<>();
      map.put(key, relationships);
    }
    relationships.add(edge);
  }

  private void addNodes(RContainer container) {
    // Recursion into each newly seen class registers nested classes as nodes too. A repeated
    // declaration is listed but not recursed into.
    for (RClass clazz : RContainerUtil.getTopLevelClasses(container)) {
      // A null or RObjectClass entry stops the scan of the remaining classes in this container,
      // because the method returns rather than skipping the entry.
      if (clazz == null || (clazz instanceof RObjectClass)) {
        return;
      }
      Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
      // Same FQN rule as createEdgeForHas, so keys here match the lookups made there.
      FQN fqn = symbol != null ? symbol.getFQNWithNesting() : clazz.getFQN();
      final RClass first = myFirstClassMap.get(fqn);
      if (first == null) {
        myFirstClassMap.put(fqn, clazz);
        myClasses.add(clazz);
        addNodes(clazz);
      } else {
        myClasses.add(clazz);
      }
    }
  }

}
