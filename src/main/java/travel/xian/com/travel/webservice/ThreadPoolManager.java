/*
 * A lazily created singleton holding a fixed pool of four threads with an unbounded queue, so
 * tasks beyond four wait in order.
 */
package travel.xian.com.travel.webservice;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求用的线程池
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static synchronized ThreadPoolManager getsInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 取消还在排队的任务
     */
    public void cancel(Runnable runnable) {
        // Only removes a task still waiting in the queue. A task that is already running keeps
        // running.
        executor.remove(runnable);
    }
}
