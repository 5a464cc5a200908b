// Stand-in host: the application.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.messages.MessageBus;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The application. The thread that starts the host is its dispatch thread; invokeLater and invokeAndWait run
 * the runnable at once on the calling thread; read and write actions run on the calling thread (read access is had there,
 * inside a read or write action, or on the dispatch thread); pooled work
 * runs on a plain thread pool.
 */
public class HostApplication implements Application {
  private final Host myHost;
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private final MessageBus myMessageBus = new MessageBus(null);
  /**
   * The dispatch thread is whichever thread started the host, not the AWT event thread as in
   * IntelliJ. Code running on EventQueue therefore sees isDispatchThread() as false.
   */
  private final Thread myDispatchThread = Thread.currentThread();
  private final ThreadLocal<int[]> myWriteDepth = ThreadLocal.withInitial(() -> new int[1]);
  private final ThreadLocal<int[]> myReadDepth = ThreadLocal.withInitial(() -> new int[1]);
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private boolean myDisposed;
  /** No screen; a command that stands for a person at the screen clears it for its run. */
  private volatile boolean myHeadless = true;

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
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isUnitTestMode() {
    return false;
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return myHeadless;
  }

  @Override
  public boolean isInternal() {
    return false;
  }

  @Override
  public void invokeLater(Runnable runnable) {
    // IntelliJ queues this on the event dispatch thread and returns at once. Here it has already
    // run before the call returns.
    runnable.run();
  }

  @Override
  public void invokeLater(Runnable runnable, ModalityState state) {
    runnable.run();
  }

  @Override
  public void invokeLater(Runnable runnable, Condition<?> expired) {
    if (!expired.value(null)) runnable.run();
  }

  @Override
  public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
    invokeLater(runnable, expired);
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    runnable.run();
  }

  @Override
  public void invokeAndWait(Runnable runnable, ModalityState state) {
    runnable.run();
  }

  @Override
  public void runReadAction(Runnable action) {
    runReadAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runReadAction(Computable<T> computation) {
    return runReadAction((ThrowableComputable<T, RuntimeException>)computation::compute);
  }

  @Override
  public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E {
    // No read lock is taken, unlike IntelliJ, where a read waits while a write action runs. Only a
    // per-thread depth is counted, so reads and writes on different threads never exclude each
    // other.
    int[] depth = myReadDepth.get();
    depth[0]++;
    try {
      return computation.compute();
    }
    finally {
      depth[0]--;
    }
  }

  @Override
  public void runWriteAction(Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runWriteAction(Computable<T> computation) {
    // No write lock is taken, only the per-thread depth that isWriteAccessAllowed reads.
    int[] depth = myWriteDepth.get();
    depth[0]++;
    try {
      return computation.compute();
    }
    finally {
      depth[0]--;
    }
  }

  @Override
  public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
    int[] depth = myWriteDepth.get();
    depth[0]++;
    try {
      return computation.compute();
    }
    finally {
      depth[0]--;
    }
  }

  @Override
  public Future<?> executeOnPooledThread(Runnable action) {
    return pooled(new PooledTask<>(Executors.callable(action)));
  }

  @Override
  public <T> Future<T> executeOnPooledThread(Callable<T> action) {
    return pooled(new PooledTask<>(action));
  }

  @Override
  public boolean isDispatchThread() {
    return Thread.currentThread() == myDispatchThread;
  }

  @Override
  public boolean isReadAccessAllowed() {
    return isDispatchThread() || myReadDepth.get()[0] > 0 || isWriteAccessAllowed();
  }

  @Override
  public boolean isWriteAccessAllowed() {
    return myWriteDepth.get()[0] > 0;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    myPool.shutdownNow();
    Disposer.dispose(myMessageBus);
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

  private final java.util.Queue<PooledTask<?>> myPooled = new java.util.concurrent.ConcurrentLinkedQueue<>();

  private <T> Future<T> pooled(PooledTask<T> task) {
    myPooled.add(task);
    myPool.execute(task);
    return task;
  }

  /** Work on a pooled thread: cancelled without interrupting it while it runs, it goes on to its end, and ends then. */
  private static final class PooledTask<T> extends java.util.concurrent.FutureTask<T> {
    private final java.util.concurrent.CountDownLatch myEnded = new java.util.concurrent.CountDownLatch(1);

    PooledTask(Callable<T> action) {
      super(action);
    }

    @Override
    public void run() {
      try {
        super.run();
      }
      finally {
        myEnded.countDown();
      }
    }
  }

  /** Waits until the work handed to pooled threads so far is done, as a person waits for a background task's result. */
  public void waitForPooledTasks(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    for (PooledTask<?> task; (task = myPooled.poll()) != null; ) {
      try {
        if (!task.myEnded.await(Math.max(1, end - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS)) task.cancel(true);
      }
      catch (InterruptedException e) {
        task.cancel(true);
      }
    }
  }

  /** Runs the work as with a person at the screen: the application is not headless meanwhile. */
  void withScreen(Runnable work) {
    myHeadless = false;
    try {
      work.run();
    }
    finally {
      myHeadless = true;
    }
  }
}
