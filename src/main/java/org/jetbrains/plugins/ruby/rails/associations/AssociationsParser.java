/*
 * Module service that collects and caches the associations declared by models, keyed by associated
 * item. Callers pass either an item or a Ruby class; for a class, each registered association
 * factory may turn it into an item, and the results are merged. Each lookup re-reads the item's
 * associations and stores them in a shared map. A change watcher on the models directory drops
 * that map to null, so the next lookup recreates it. Both public lookups are synchronized on the
 * instance.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class AssociationsParser implements Disposable {

    private final Module myModule;
    private PsiTreeChangeListener myTreeChangeListener;
    /**
     * Cache from item to its associations. It is null before the first lookup and again after any
     * change under the models directory.
     */
    private Map<AssociatedItem, Set<Association>> myAssociations;

    public static AssociationsParser getInstance(Module module) {
        return ModuleServiceManager.getService(module, AssociationsParser.class);
    }

    public AssociationsParser(Module module) {
        myModule = module;
        StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(myModule);
        // Without Rails paths, or without a models root found on disk, no watcher is registered
        // and the cache is never dropped by changes.
        if (paths == null) return;

        String rootURL = paths.getModelsRootURL();
        VirtualFile modelsRoot = VirtualFileManager.getInstance().refreshAndFindFileByUrl(rootURL);
        if (modelsRoot == null) return;

        final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
        final PsiDirectory modelsDirectory = psiManager.findDirectory(modelsRoot);

        // Any change under the models directory discards the whole cache rather than a single
        // entry.
        RubyPsiManager.getInstance(myModule.getProject())
                .addChangeWatcher(modelsDirectory, parentPsiElement -> myAssociations = null);
    }

    public synchronized Set<Association> getAllAssociations(AssociatedItem model) {
        return ensureMapsLoaded(model);
    }

    /**
     * Factories that return null for the class are skipped. Results from several factories are
     * unioned, and duplicates collapse according to Association equality.
     */
    public synchronized Set<Association> getAllAssociations(RClass rClass) {
        Set<Association> associations = new HashSet<>();
        AssociationFactory[] factories = AssociationFactory.EP_NAME.getExtensions();
        for (AssociationFactory factory : factories) {
            AssociatedItem item = factory.createAssociatedItem(rClass);
            if (item != null) {
                associations.addAll(getAllAssociations(item));
            }
        }
        return associations;
    }

    /**
     * Parses on every call, so the stored entry is replaced each time and the returned set
     * reflects the item's current associations.
     */
    private Set<Association> ensureMapsLoaded(AssociatedItem model) {
        if (myAssociations == null) {  // todo do we realy need this?
            myAssociations = new HashMap<>();
        }
        parseAssociations(model);
        return myAssociations.get(model);
    }

    /**
     * Parses model and keeps it obtained associations;
     *
     * @param model
     */
    private void parseAssociations(AssociatedItem model) {
        Set<Association> assoc = new HashSet<>();

        // Gathers the partial declarations that share the class's fully qualified name. If none of
        // them is an RClass, an empty set is stored for the item.
        Collection<RContainer> classes = RubyFQNUtil.getFQNBasedPartialDeclarations(model.getRClass(), true, null);
        for (RContainer aClass : classes) {
            if (aClass instanceof RClass) {
                addAssociations(model, assoc);
            }
        }
        // Overwrites any earlier entry for this item. Items are matched by equals and hashCode, so
        // two items wrapping the same class share one entry.
        myAssociations.put(model, assoc);
    }

    private static void addAssociations(AssociatedItem model, Set<Association> assoc) {
        List<Association> associations = model.getAssociations();
        assoc.addAll(associations);
    }

    @Override
    public void dispose() {
        // Only removes a listener when one has been set, and clears the field so that a second
        // dispose does nothing.
        if (myTreeChangeListener != null) {
            PsiManager.getInstance(myModule.getProject()).removePsiTreeChangeListener(myTreeChangeListener);
            myTreeChangeListener = null;
        }
    }
}
