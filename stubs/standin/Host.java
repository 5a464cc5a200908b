// Stand-in host: the registry behind the application, the project, services and extensions.
package standin;

import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads plugin.xml, creates the application and one project, and creates registered classes on demand. */
public final class Host {
  /** Attributes of an extension element that name the class to create, in the order they are tried. */
  static final String[] CLASS_ATTRIBUTES = {"implementation", "implementationClass", "instance", "provider", "serviceImplementation", "factoryClass", "class"};

  private static Host ourInstance;

  public final PluginXml descriptor;
  /** What the stand-ins of the other plug-ins register (META-INF/standin-plugins.xml in stubs/). */
  public final PluginXml standInPlugins;
  public final HostApplication application;
  public final HostProject project;
  private final Map<PluginXml.Entry, Object> myInstances = new LinkedHashMap<>();
  private final Map<String, List<Object>> myExtensions = new LinkedHashMap<>();

  private Host(PluginXml descriptor, PluginXml standInPlugins, Path projectDir) {
    this.descriptor = descriptor;
    this.standInPlugins = standInPlugins;
    ourInstance = this;
    application = new HostApplication(this);
    ApplicationManager.setApplication(application);
    project = new HostProject(this, projectDir);
  }

  public static Host start(Path projectDir) {
    URL url = Host.class.getClassLoader().getResource("META-INF/plugin.xml");
    if (url == null) throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
    URL standIns = Host.class.getClassLoader().getResource("META-INF/standin-plugins.xml");
    Host host = new Host(PluginXml.load(url), standIns == null ? new PluginXml() : PluginXml.load(standIns),
                         projectDir.toAbsolutePath().normalize());
    host.configureProject();
    return host;
  }

  /** As the host does for a folder opened as a project: the directory project configurators set it up (its SDK...). */
  private void configureProject() {
    loadProjectSdk();
    loadModuleFacets();
    VirtualFile baseDir = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    Ref<Module> moduleRef = Ref.create(ModuleUtilCore.findModuleForFile(baseDir, project));  // the folder's module, handed on from one to the next
    for (PluginXml.Entry entry : entries("com.intellij.directoryProjectConfigurator")) {
      try {
        ((DirectoryProjectConfigurator)instance(entry)).configureProject(project, baseDir, moduleRef, false);
      }
      catch (RuntimeException | LinkageError e) {
        System.err.println("[WARN] Cannot configure the project with " + className(entry) + ": " + e);
      }
    }
  }

  /**
   * The project's interpreter as its settings keep it (the SDK type that misc.xml names for the project's root manager),
   * as the host reads them on opening: an SDK of that type, the one that the type finds when the table has none.
   */
  private void loadProjectSdk() {
    File settings = new File(project.getProjectFilePath());
    if (!settings.isFile()) return;
    try {
      NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings).getElementsByTagName("component");
      for (int i = 0; i < components.getLength(); i++) {
        Element component = (Element)components.item(i);
        if (!component.getAttribute("name").equals("ProjectRootManager")) continue;
        for (SdkType type : SdkType.getAllTypes()) {
          if (type.getName().equals(component.getAttribute("project-jdk-type"))) SdkConfigurationUtil.configureDirectoryProjectSdk(project, null, type);
        }
      }
    }
    catch (IOException | ParserConfigurationException | SAXException e) {
      System.err.println("[WARN] Cannot read the project's settings " + settings + ": " + e);
    }
  }

  /** The facets that each module's settings keep (the FacetManager component of its .iml file), of the registered facet types. */
  private void loadModuleFacets() {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      File settings = new File(module.getModuleFilePath());
      if (!settings.isFile()) continue;
      try {
        NodeList facets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings).getElementsByTagName("facet");
        for (int i = 0; i < facets.getLength(); i++) {
          Element facet = (Element)facets.item(i);
          for (FacetType<?, ?> type : FacetType.EP_NAME.getExtensionList()) {
            if (type.getStringId().equals(facet.getAttribute("type"))) FacetManager.getInstance(module).addFacet(type, facet.getAttribute("name"), null);
          }
        }
      }
      catch (IOException | ParserConfigurationException | SAXException e) {
        System.err.println("[WARN] Cannot read the module's settings " + settings + ": " + e);
      }
    }
  }

  public static Host get() {
    if (ourInstance == null) throw new IllegalStateException("The stand-in host has not started");
    return ourInstance;
  }

  /** The elements registered under an extension point: the stand-in plug-ins' first, then the plug-in's. */
  public List<PluginXml.Entry> entries(String extensionPoint) {
    List<PluginXml.Entry> result = new ArrayList<>();
    // Extensions come in file order only: the order attribute (first, last, before, after) is not
    // read, unlike IntelliJ, which sorts extensions by it.
    for (PluginXml xml : List.of(standInPlugins, descriptor)) {
      for (PluginXml.Entry entry : xml.extensions) {
        if (entry.name.equals(extensionPoint)) result.add(entry);
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> List<T> extensions(String extensionPoint) {
    List<Object> list = myExtensions.get(extensionPoint);
    if (list == null) {
      list = new ArrayList<>();
      for (PluginXml.Entry entry : entries(extensionPoint)) {
        try {
          list.add(instance(entry));
        }
        catch (RuntimeException e) {
          if (!notApplicable(e)) throw e;  // an extension that says it does not apply here is left out
        }
      }
      myExtensions.put(extensionPoint, list);
    }
    return (List<T>)list;
  }

  @SuppressWarnings("unchecked")
  public <T> T[] extensionArray(String extensionPoint) {
    List<T> list = extensions(extensionPoint);
    Class<?> type = extensionClass(extensionPoint);
    if (type == null) type = list.isEmpty() ? Object.class : list.get(0).getClass();
    while (!type.isInterface() && !list.stream().allMatch(type::isInstance)) type = type.getSuperclass();  // the class they all are
    return list.toArray((T[])Array.newInstance(type, list.size()));
  }

  /** Whether creating an extension failed because it threw ExtensionNotApplicableException: it does not apply here. */
  public static boolean notApplicable(Throwable e) {
    for (Throwable cause = e; cause != null; cause = cause.getCause()) {
      if (cause instanceof ExtensionNotApplicableException) return true;
    }
    return false;
  }

  /** The interface or bean class that the descriptor declares for one of the plug-in's extension points. */
  public Class<?> extensionClass(String extensionPoint) {
    for (PluginXml.Entry point : descriptor.extensionPoints) {
      if (point.name.equals(extensionPoint)) {
        String name = point.get("interface") != null ? point.get("interface") : point.get("beanClass");
        return name == null ? null : load(name);
      }
    }
    return null;
  }

  /** The object for one element: a bean for the plug-in's bean extension points, else the named class. */
  public synchronized Object instance(PluginXml.Entry entry) {
    Object instance = myInstances.get(entry);
    if (instance == null) {
      instance = create(entry);
      myInstances.put(entry, instance);
    }
    return instance;
  }

  private Object create(PluginXml.Entry entry) {
    for (PluginXml.Entry point : descriptor.extensionPoints) {
      if (point.name.equals(entry.name) && point.get("beanClass") != null) {
        return bean(load(point.get("beanClass")), entry);
      }
    }
    String className = className(entry);
    if (className == null) throw new IllegalStateException("No class named by " + entry);
    Class<?> type = load(className);
    String field = entry.get("fieldName");
    if (field != null) {
      try {
        return type.getField(field).get(null);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot read " + className + "." + field, e);
      }
    }
    return newInstance(type, project);
  }

  public static String className(PluginXml.Entry entry) {
    for (String attribute : CLASS_ATTRIBUTES) {
      if (entry.get(attribute) != null) return entry.get(attribute);
    }
    return null;
  }

  /** A bean whose fields take the element's attributes, by field name or by an annotation's value(). */
  private Object bean(Class<?> type, PluginXml.Entry entry) {
    Object bean = newInstance(type, project);
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        String value = entry.get(attributeName(field));
        if (value == null) continue;
        try {
          field.setAccessible(true);
          // Only boolean, int and String fields are filled, and only from attributes. Other types,
          // such as enums, longs or nested tags, are left at their defaults, whereas IntelliJ's
          // bean binding fills them.
          if (field.getType() == boolean.class || field.getType() == Boolean.class) field.set(bean, Boolean.parseBoolean(value));
          else if (field.getType() == int.class || field.getType() == Integer.class) field.set(bean, Integer.parseInt(value));
          else if (field.getType() == String.class) field.set(bean, value);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot set " + field, e);
        }
      }
    }
    return bean;
  }

  private static String attributeName(Field field) {
    for (var annotation : field.getAnnotations()) {
      try {
        Method value = annotation.annotationType().getMethod("value");
        Object name = value.invoke(annotation);
        if (name instanceof String && !((String)name).isEmpty()) return (String)name;
      }
      catch (ReflectiveOperationException ignored) {
      }
    }
    return field.getName();
  }

  /** A service of the application or the project: registered in the descriptor, or the class itself. */
  public <T> T createService(ComponentManager owner, Class<T> serviceClass) {
    String tag = owner instanceof Project ? "com.intellij.projectService" : "com.intellij.applicationService";
    for (PluginXml.Entry entry : entries(tag)) {
      String key = entry.get("serviceInterface") != null ? entry.get("serviceInterface") : entry.get("serviceImplementation");
      if (serviceClass.getName().equals(key)) {
        return serviceClass.cast(newInstance(load(entry.get("serviceImplementation")), owner instanceof Project ? (Project)owner : null));
      }
    }
    // Any concrete class is created here even when it is neither registered nor marked @Service.
    // IntelliJ gives null for such a class.
    if (serviceClass.isInterface() || Modifier.isAbstract(serviceClass.getModifiers())) return null;
    return newInstance(serviceClass, owner instanceof Project ? (Project)owner : null);
  }

  public static Class<?> load(String name) {
    try {
      return Class.forName(name, false, Host.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class not found: " + name, e);
    }
  }

  /** Creates a class through its no-argument constructor, or one that takes the project. */
  public static <T> T newInstance(Class<T> type, Project project) {
    try {
      Constructor<T> noArgs = null;
      for (Constructor<?> constructor : type.getDeclaredConstructors()) {
        Class<?>[] parameters = constructor.getParameterTypes();
        if (parameters.length == 1 && project != null && parameters[0].isInstance(project)) {
          constructor.setAccessible(true);
          return type.cast(constructor.newInstance(project));
        }
        if (parameters.length == 0) noArgs = type.getDeclaredConstructor();
      }
      if (noArgs == null) throw new IllegalStateException("No constructor to call for " + type.getName());
      noArgs.setAccessible(true);
      return noArgs.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName() + ": " + e.getCause(), e);
    }
  }
}
