// Stand-in host: one project, for a folder on disk.
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostProject implements Project {
  private final Host myHost;
  private final Path myDir;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private final MessageBus myMessageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
  private boolean myDisposed;

  HostProject(Host host, Path dir) {
    myHost = host;
    myDir = dir;
  }

  /** The template project: no folder, its settings are the defaults for new projects. */
  public static HostProject createDefault() {
    return new HostProject(Host.get(), null);
  }

  public Path getDir() {
    return myDir;
  }

  @Override
  public String getName() {
    if (myDir == null) return "Default (Template) Project";
    return myDir.getFileName() == null ? myDir.toString() : myDir.getFileName().toString();
  }

  @Override
  public String getBasePath() {
    return myDir == null ? null : myDir.toString().replace('\\', '/');
  }

  @Override
  public boolean isDefault() {
    return myDir == null;
  }

  @Override
  public boolean isInitialized() {
    // Always true in this stub, even before the start-up activities have run, while in the
    // platform a project reports itself initialized only once it has been opened and its
    // components set up.
    return true;
  }

  @Override
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      service = myHost.createService(this, serviceClass);
      if (service != null) myServices.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  @Override
  public MessageBus getMessageBus() {
    return myMessageBus;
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
    return "Project " + getName();
  }
}
