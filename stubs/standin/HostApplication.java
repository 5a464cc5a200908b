// Stand-in host: the application.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostApplication implements Application {
  private final Host myHost;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private boolean myDisposed;

  HostApplication(Host host) {
    myHost = host;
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
  public boolean isUnitTestMode() {
    return false;
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return true;
  }

  @Override
  public boolean isInternal() {
    return false;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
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
}
