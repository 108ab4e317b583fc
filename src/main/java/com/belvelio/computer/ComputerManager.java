/*
 * Lazily created single instance that runs tasks on a fixed pool of four threads. Extra tasks wait
 * in the pool's queue, and because the Future from submit is dropped, a task's exception is not
 * reported.
 */
package com.belvelio.computer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComputerManager {
    private static ComputerManager instance;
    private ExecutorService threadPool = Executors.newFixedThreadPool(4);

    private ComputerManager() {
    }

    public static ComputerManager instance() {
        if (instance == null) {
            instance = new ComputerManager();
        }
        return instance;
    }

    public void runTask(Runnable task) {
        this.threadPool.submit(task);
    }
}
