/*
 * Detects database connections for a module from its Rails app's database.yml and registers one
 * data source per top-level section, such as development or test. collectDataSources finds the
 * file, and createDataSources parses the document text as YAML. createDataSource filters each
 * section by its adapter and passes a YAMLDataSourceConfiguration wrapping the section to
 * DataSourceConfigUtil. isRelevantFile marks database.yml files as relevant to detection.
 */
package com.intellij.database.rails;

import com.intellij.database.Dbms;
import com.intellij.database.autoconfig.DataSourceConfigUtil;
import com.intellij.database.autoconfig.DataSourceConfiguration;
import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.diagnostic.AttachmentFactory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.yaml.snakeyaml.error.YAMLException;

public class RailsDataSourceDetector extends DataSourceDetector {
  private static final Logger LOG = Logger.getInstance("#com.intellij.database.rails.RailsDataSourceInfoProvider");

  @Override
  public void collectDataSources(@NotNull Module module, @NotNull Builder builder, boolean onTheFly) {
    RailsApp app = RailsApp.fromModule(module);
    // If there is no Rails app, no config root or no database.yml, detection ends without adding
    // anything.
    VirtualFile root = app == null ? null : app.getConfigRoot();
    VirtualFile database = root == null ? null : root.findChild("database.yml");
    if (database != null) createDataSources(module, builder, database);
  }

  private static void createDataSources(@NotNull Module module, @NotNull Builder builder, VirtualFile config) {
    PsiFile psi = PsiManager.getInstance(module.getProject()).findFile(config);
    // The text comes from the in-memory document, so unsaved edits are parsed. An unavailable or
    // empty text yields no data sources.
    Document document = FileDocumentManager.getInstance().getDocument(config);
    String text = document == null ? null : document.getText();
    if (StringUtil.isEmpty(text)) return;
    Map map;
    try {
      // The text is re-encoded as UTF-8 bytes for the YAML loader, and the finally block closes
      // the stream even when parsing throws.
      InputStream is = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
      try {
        map = RubyUtil.loadYaml(is);
      } finally {
        is.close();
      }
    }
    catch (YAMLException ignore) {
      return;
    }
    catch (Exception e) {
      LOG.error("Error loading data sources from: " + config.getName(), e, AttachmentFactory.createAttachment(document));
      return;
    }
    if (map != null) {
      // Only top-level keys whose value is a map become data sources, named by the key's toString.
      // A key mapping to a plain string is skipped.
      for (Object o : map.keySet()) if (map.get(o) instanceof Map) createDataSource(module, o.toString(), (Map)map.get(o), builder, psi);
    }
  }

  private static void createDataSource(@NotNull Module module, String name, Map map, @NotNull Builder builder, PsiFile config) {
    Object adapter = map.get("adapter");
    // A section with no adapter, or with an adapter that resolves to Dbms.UNKNOWN, produces no
    // data source.
    if (adapter == null) return;
    Dbms dbms = guessDbms(adapter.toString());
    if (dbms == Dbms.UNKNOWN) return;
    // MySQL connections configured only through a socket are skipped
    if (dbms == Dbms.MYSQL && map.get("socket") != null && map.get("host") == null) return;
    DataSourceConfiguration configuration = new YAMLDataSourceConfiguration(module, map);
    // Module "shop" with section "development" gives "Rails shop: development", and
    // NavigateToDatabaseProvider filters on this "Rails " prefix.
    String dsName = "Rails " + module.getName() + ": " + name;
    DataSourceConfigUtil.buildDataSource(dbms, dsName, "database.yml", config, configuration, builder);
  }

  private static @NotNull Dbms guessDbms(String adapter) {
    // A leading "jdbc" is removed before lookup, so adapter "jdbcmysql" is looked up as "mysql".
    adapter = StringUtil.trimStart(adapter, "jdbc");
    return Dbms.fromString(adapter);
  }

  @Override
  public boolean isRelevantFile(@NotNull PsiFile file) {
    // Only the file name is compared, so a database.yml in any directory counts as relevant.
    return "database.yml".equals(file.getName());
  }
}
