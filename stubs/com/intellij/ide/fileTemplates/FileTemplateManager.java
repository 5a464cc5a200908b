// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplateManager.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file templates. A template named N is the class path resource fileTemplates/&lt;group&gt;/N.&lt;extension&gt;.ft
 * (groups internal, j2ee, code and the top folder); the extensions tried are those the plug-in's files use.
 */
public class FileTemplateManager {
  private static final String[] GROUPS = {"internal", "j2ee", "code", ""};
  private static final String[] EXTENSIONS = {"rb", "erb", "haml", "slim", "pp", "epp", "rake", "gemspec", "ru", "js", "coffee",
    "css", "scss", "sass", "yml", "yaml", "html", "rhtml", "rjs", "builder", "feature", "txt"};
  private static final Map<Project, FileTemplateManager> ourManagers = new ConcurrentHashMap<>();
  private static final FileTemplateManager ourDefault = new FileTemplateManager(null);

  private final Project myProject;
  private final Map<String, FileTemplate> myTemplates = new ConcurrentHashMap<>();

  private FileTemplateManager(Project project) {
    myProject = project;
  }

  public static FileTemplateManager getInstance(Project project) {
    // A null project gives one shared default manager here, whereas the platform's getInstance
    // expects a non-null project and offers getDefaultInstance for the default one.
    return project == null ? ourDefault : ourManagers.computeIfAbsent(project, FileTemplateManager::new);
  }

  /** The variables every template can use: the user, the date and time, the project's name. */
  public Properties getDefaultProperties() {
    Properties properties = new Properties();
    LocalDateTime now = LocalDateTime.now();
    properties.setProperty("USER", System.getProperty("user.name", ""));
    properties.setProperty("DATE", now.format(DateTimeFormatter.ofPattern("M/d/yy")));
    properties.setProperty("TIME", now.format(DateTimeFormatter.ofPattern("h:mm a")));
    properties.setProperty("YEAR", String.valueOf(now.getYear()));
    properties.setProperty("MONTH", String.format("%02d", now.getMonthValue()));
    properties.setProperty("DAY", String.format("%02d", now.getDayOfMonth()));
    if (myProject != null) properties.setProperty("PROJECT_NAME", myProject.getName());
    return properties;
  }

  public FileTemplate getInternalTemplate(String templateName) {
    FileTemplate template = findTemplate(templateName);
    if (template == null) throw new IllegalStateException("No file template named " + templateName + " on the class path");
    return template;
  }

  public FileTemplate getTemplate(String templateName) {
    return findTemplate(templateName);
  }

  /**
   * Templates come only from class path resources, each kept per manager once found; the platform
   * also serves templates the user has added or edited in its settings.
   */
  private FileTemplate findTemplate(String name) {
    FileTemplate known = myTemplates.get(name);
    if (known != null) return known;
    ClassLoader loader = FileTemplateManager.class.getClassLoader();
    for (String group : GROUPS) {
      for (String extension : EXTENSIONS) {
        String path = "fileTemplates/" + (group.isEmpty() ? "" : group + "/") + name + "." + extension + ".ft";
        try (InputStream in = loader.getResourceAsStream(path)) {
          if (in == null) continue;
          FileTemplate template = new Template(name, extension, new String(in.readAllBytes(), StandardCharsets.UTF_8));
          myTemplates.put(name, template);
          return template;
        }
        catch (IOException e) {
          throw new IllegalStateException("Cannot read the file template " + path, e);
        }
      }
    }
    return null;
  }

  private record Template(String name, String extension, String text) implements FileTemplate {
    @Override public String getName() { return name; }
    @Override public String getExtension() { return extension; }
    @Override public String getText() { return text; }

    @Override
    public String toString() { return name; }
  }
}
