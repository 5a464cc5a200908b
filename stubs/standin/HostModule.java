// Stand-in host: the project's one module, for the project folder.
package standin;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A module: its services are created on first use, with the module or the project handed in when they take one. */
public class HostModule implements Module {
  private final Project myProject;
  private final String myName;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private final Map<String, String> myOptions = new ConcurrentHashMap<>();
  private final MessageBus myMessageBus;
  private boolean myDisposed;

  public HostModule(Project project, String name) {
    myProject = project;
    myName = name;
    myMessageBus = new MessageBus(project.getMessageBus());
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getModuleFilePath() {
    return myProject.getBasePath() + "/" + Project.DIRECTORY_STORE_FOLDER + "/" + myName + ".iml";
  }

  @Override
  public String getOptionValue(String key) {
    return myOptions.get(key);
  }

  @Override
  public void setOption(String key, String value) {
    if (value == null) myOptions.remove(key);
    else myOptions.put(key, value);
  }

  @Override
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      service = create(serviceClass);
      if (service != null) myServices.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  /**
   * Any concrete class gets an instance here, whether plugin.xml registers it or not, and an
   * interface or abstract class without a registered implementation gives null. The platform
   * creates only registered services and classes marked as light services.
   */
  private <T> T create(Class<T> serviceClass) {
    String implementation = null;
    for (PluginXml.Entry entry : Host.get().entries("com.intellij.moduleService")) {
      String key = entry.get("serviceInterface") != null ? entry.get("serviceInterface") : entry.get("serviceImplementation");
      if (serviceClass.getName().equals(key)) implementation = entry.get("serviceImplementation");
    }
    Class<?> type = implementation != null ? Host.load(implementation) : serviceClass;
    if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) return null;
    try {
      for (Constructor<?> constructor : type.getDeclaredConstructors()) {
        Class<?>[] parameters = constructor.getParameterTypes();
        if (parameters.length == 1 && parameters[0].isInstance(this)) {
          constructor.setAccessible(true);
          return serviceClass.cast(constructor.newInstance(this));
        }
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName() + ": " + e.getCause(), e);
    }
    return serviceClass.cast(Host.newInstance(type, myProject));
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myMessageBus.dispose();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  public String toString() {
    return "Module: '" + myName + "'";
  }
}
