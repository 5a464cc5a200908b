/*
 * Builds the project-view node for a Rails module's migrations directory, which is shown with a
 * bundle label and the migrations icon. Its children are the directory's own contents, followed by
 * a schema node and a seeds node when the Rails app reports those files. Within the contents,
 * files that match the migration file-name template become migration nodes. contains() widens the
 * node's membership so that the module's schema.rb and seeds.rb also count as inside it; each is
 * matched by full URL against the path built from the application home. Nested directories become
 * FolderSubFolderNode instances through the static factory.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectGeneratorCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBSchemaNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBSeedsNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MigrationFileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class MigrationsFolder extends AbstractFolderNode {
    /**
     * Resolved once when the class loads and shared by the tree label and the test presentation,
     * so both always show the same text.
     */
    private static final String MIGRATIONS_FOLDER = RBundle.message("rails.project.module.view.nodes.migrations.presentable");

    public MigrationsFolder(@NotNull Module module, ViewSettings viewSettings) {
        // The root is resolved before the super constructor runs, so a module whose migrations
        // directory cannot be found fails in getMigrationsRoot rather than later in the tree.
        super(module, getMigrationsRoot(module), "MODELS_SUBTREE", viewSettings);
    }

    /**
     * Static factory that createFolderNode uses for every nested directory. Because of it,
     * subfolders are FolderSubFolderNode instances and not MigrationsFolder, while still carrying
     * the same subtree mark as this root.
     */
    public static FolderSubFolderNode createSubFolderNode(Module module, VirtualFile directory, ViewSettings settings) {
        return new FolderSubFolderNode(module, directory, "MODELS_SUBTREE", settings);
    }

    /**
     * Resolves the facet's migrations URL through the VirtualFileManager. The Rails paths and the
     * resolved file are both asserted non-null, so callers must only build this node for a Rails
     * module whose migrations directory exists.
     */
    private static VirtualFile getMigrationsRoot(Module module) {
        StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;
        String migrationsRootURL = paths.getMigrationsRootURL();
        final VirtualFile migrationsRoot = VirtualFileManager.getInstance().findFileByUrl(migrationsRootURL);
        assert migrationsRoot != null;
        return migrationsRoot;
    }

    @Override
    public String getTestPresentation() {
        return MIGRATIONS_FOLDER;
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        data.setPresentableText(MIGRATIONS_FOLDER);
        data.setIcon(RubyIcons.Rails.MigrationsClosed);
    }

    @Override
    public Condition<AnAction> getPreselectNewActionCondition() {
        // New-item actions invoked on this node preselect the "migration" generator.
        return new PreselectGeneratorCondition("migration");
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
        // Files under the directory itself are accepted first; the checks below only add the
        // schema and seeds files, which live outside it.
        if (super.contains(file)) return true;
        final VirtualFile parent = file.getParent();

        // A file with no parent is a file-system root, so it is rejected before any facet lookup.
        if (parent == null) {
            return false;
        }

        if (isFileDBSchema(file, getModule())) {
            return true;
        }

        if (isFileDBSeeds(file, getModule())) {
            return true;
        }

        return false;
    }

    /**
     * The cheap name check runs first, so the facet lookup happens only for files named schema.rb.
     * The full URL must then equal the one built from the application home, so a schema.rb in any
     * other directory returns false. ModelsFolderNode calls this too.
     */
    public static boolean isFileDBSchema(VirtualFile file, Module module) {
        if (!"schema.rb".equals(file.getName())) {
            return false;
        }

        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;

        final String schema = StandardRailsPaths.buildDBSchemaUrl(paths.getRailsApplicationHomeURL());
        return file.getUrl().equals(schema);
    }

    /**
     * Uses the same two-step test as isFileDBSchema, applied to seeds.rb.
     */
    public static boolean isFileDBSeeds(VirtualFile file, Module module) {
        if (!"seeds.rb".equals(file.getName())) {
            return false;
        }

        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;

        final String seeds = StandardRailsPaths.buildDBSeedsUrl(paths.getRailsApplicationHomeURL());
        return file.getUrl().equals(seeds);
    }

    @Override
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        final NodeId nodeId = (NodeId) getValue();
        assert nodeId != null;

        final VirtualFile migrDir = getVirtualFile();
        assert migrDir != null;

        final Module module = getModule();
        List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();

        Collection<AbstractTreeNode> contentBasedChildren;
        // Directory contents are collected first, so the schema and seeds nodes are appended after
        // them.
        contentBasedChildren = super.getChildrenImpl();
        if (contentBasedChildren != null) children.addAll(contentBasedChildren);

        final RailsApp app = RailsApp.fromModule(module);
        assert app != null;

        VirtualFile schema = app.getDBSchemaFile();
        // The schema and seeds files are not inside the migrations directory. They appear under
        // this node only because they are added here, and only when RailsApp finds them, which
        // matches what contains() accepts.
        if (schema != null) {
            children.add(new DBSchemaNode(module, getSettings()));
        }

        VirtualFile seeds = app.getDBSeedsFile();
        if (seeds != null) {
            children.add(new DBSeedsNode(module, getSettings()));
        }

        return children;
    }

    @Override
    protected void processNotDirectoryFile(List<AbstractTreeNode> nodes, VirtualFile file) {
        // Files for which createFileNode returns null are skipped, so no null entry enters the
        // child list.
        FileNode fileNode = createFileNode(file);
        if (fileNode != null) nodes.add(fileNode);
    }

    @Override
    @Nullable
    protected FileNode createFileNode(VirtualFile file) {
        final NodeId nodeId = (NodeId) getValue();
        assert nodeId != null;

        // A file that matches the migration name template gets a MigrationFileNode tied to this
        // node's location root mark; any other file gets the inherited generic file node.
        if (MigrationParser.matchesToMigrationFileNameTemplate(file)) {
            return new MigrationFileNode(getModule(), file, getLocationRootMark(), getSettings());
        } else {
            return super.createFileNode(file);
        }
    }

    @Override
    protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
        final NodeId nodeId = (NodeId) getValue();
        assert nodeId != null;
        return createSubFolderNode(module, directory, getSettings());
    }

    @Override
    @NotNull
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.MIGRATIONS_FOLDER;
    }
}
