/*
 * Works out which database driver gems a Rails app needs by reading the adapter lines of its
 * config database.yml. accepts narrows candidates to YAML files, and detect then checks the name,
 * the location and the contents. Each adapter name is looked up in one of two static tables,
 * chosen by whether the SDK is JRuby. Where a table lists several gems for an adapter, the one
 * already installed in the SDK is preferred.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.MultiMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.yaml.YAMLFileType;

public class DatabaseGemDetector implements GemDetector {

    /**
     * MULTILINE lets ^ and $ match at each line, so every environment's adapter entry is found;
     * for "  adapter: postgresql" group 1 is "postgresql", and a bare "adapter:" captures an empty
     * name that maps to nothing.
     */
    @NonNls
    private static final Pattern ADAPTER_PATTERN = Pattern.compile("^\\s*adapter:\\s*(\\S*)\\s*$", Pattern.MULTILINE);
    @NonNls
    private static final MultiMap<String, String> RUBY_ADAPTER_TO_GEM;

    static {
        // Adapter names used with a non-JRuby SDK, each mapped to its candidate gems; "postgresql"
        // alone has three alternatives.
        RUBY_ADAPTER_TO_GEM = MultiMap.createSet();
        RUBY_ADAPTER_TO_GEM.putValue("sqlite", "sqlite-ruby");
        RUBY_ADAPTER_TO_GEM.putValue("sqlite3", "sqlite3-ruby");
        RUBY_ADAPTER_TO_GEM.putValues("postgresql", Arrays.asList("pg", "postgres", "postgres-pr"));
        RUBY_ADAPTER_TO_GEM.putValue("mysql", "mysql");
        RUBY_ADAPTER_TO_GEM.putValue("amalgalite", "activerecord-amalgalite-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("dbslayer", "activerecord-dbslayer-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("interbase", "activerecord-interbase-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("odbc", "activerecord-odbc-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("sqlanywhere", "activerecord-sqlanywhere-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("firebird", "activerecord-firebird-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("frontbase", "activerecord-frontbase-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("informix", "activerecord-informix-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("openbase", "activerecord-openbase-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("oracle", "activerecord-oracle-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("sqlserver", "activerecord-sqlserver-adapter");
        RUBY_ADAPTER_TO_GEM.putValue("sybase", "activerecord-sybase-adapter");
    }

    /**
     * Adapter names used with a JRuby SDK, each mapped to an ActiveRecord JDBC adapter gem.
     */
    @NonNls
    private static final MultiMap<String, String> JRUBY_ADAPTER_TO_GEM;

    static {
        JRUBY_ADAPTER_TO_GEM = MultiMap.createSet();
        JRUBY_ADAPTER_TO_GEM.putValue("sqlite", "activerecord-jdbcsqlite3-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("sqlite3", "activerecord-jdbcsqlite3-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("postgresql", "activerecord-jdbcpostgresql-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("mysql", "activerecord-jdbcmysql-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("oracle", "activerecord-jdbcoracle-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("derby", "activerecord-jdbcderby-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("h2", "activerecord-jdbch2-adapter");
        JRUBY_ADAPTER_TO_GEM.putValue("hsqldb", "activerecord-jdbchsqldb-adapter");

        // every adapter is also known under its "jdbc"-prefixed name
        final Set<String> keys = JRUBY_ADAPTER_TO_GEM.keySet();
        // The keys are copied into an array first because the loop adds new keys to the same map
        // it would otherwise be iterating; "mysql" yields the extra key "jdbcmysql" with the same
        // gem.
        final String[] dbs = ArrayUtilRt.toStringArray(keys);
        for (String db : dbs) {
            JRUBY_ADAPTER_TO_GEM.putValues("jdbc" + db, JRUBY_ADAPTER_TO_GEM.get(db));
        }
    }

    @Override
    @NotNull
    public Set<GemDependency> detect(@NotNull final Project project, @Nullable final Sdk sdk, @Nullable final VirtualFile provider) {
        // Only a file named exactly database.yml is examined, and an SDK is needed both for the
        // installed-gem lookup and to choose a table.
        if (sdk == null || provider == null || !"database.yml".equals(provider.getName())) {
            return Collections.emptySet();
        }

        // PSI is read inside a read action; a null result means the file has no PSI, belongs to no
        // Rails app, or is not directly in that app's config root.
        final String contents = ApplicationManager.getApplication().runReadAction(new NullableComputable<String>() {
            public String compute() {
                PsiFile psiFile = PsiManager.getInstance(project).findFile(provider);
                if (psiFile == null) return null;

                RailsApp app = RailsApp.fromPsiElement(psiFile);
                if (app == null || !Comparing.equal(provider.getParent(), app.getConfigRoot())) return null;
                return psiFile.getText();
            }
        });

        // A null, empty or whitespace-only text leaves nothing to match, so no dependencies are
        // reported.
        if (StringUtil.isEmptyOrSpaces(contents)) {
            return Collections.emptySet();
        }

        final Matcher matcher = ADAPTER_PATTERN.matcher(contents);

        final Set<GemDependency> result = new HashSet<GemDependency>();
        // The installed gems are fetched once, before the loop, and reused for every adapter line.
        final Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk, ModuleUtilCore.findModuleForFile(provider, project));

        while (matcher.find()) {
            final String adapterName = matcher.group(1);
            final Collection<String> alternatives = JRubySdkUtil.isJRubySDK(sdk) ?
                JRUBY_ADAPTER_TO_GEM.get(adapterName) :
                RUBY_ADAPTER_TO_GEM.get(adapterName);

            // An adapter missing from the table yields an empty collection and adds nothing.
            if (!alternatives.isEmpty()) {
                String dependency = alternatives.iterator().next();
                // With several alternatives the first installed one wins; if none is installed the
                // first value of the collection is kept, so "postgresql" with only "postgres"
                // installed gives postgres.
                if (alternatives.size() > 1) {
                    for (final String gem : alternatives) {
                        if (null != GemSearchUtil.findGem(gems, gem, null)) {
                            dependency = gem;
                            break;
                        }
                    }
                }
                // The dependency carries no version constraint.
                result.add(GemDependency.any(dependency));
            }
        }
        return result;
    }

    @Override
    public boolean accepts(@NotNull final VirtualFile providerCandidate) {
        return FileTypeRegistry.getInstance().isFileOfType(providerCandidate, YAMLFileType.YML);
    }
}
