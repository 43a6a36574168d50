// Stand-in for the Paper server API: runs sync tasks on the server's tick and async ones on another
// thread. Delays and periods are in ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "async tasks");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int lastId;

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(task, true, 0, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, true, delay, period);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, false, delay, period);
    }

    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.clear();
    }

    // A delay of 0 runs on the next tick; a period of 0 runs once.
    private BukkitTask schedule(Runnable task, boolean async, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(++lastId, task, async, currentTick + Math.max(delay, 1), period);
        tasks.add(scheduled);
        return scheduled;
    }

    // Stand-in only: one tick of the server, which runs the due tasks.
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            // A task cancelled earlier in this tick is skipped.
            if (task.nextTick > currentTick || !tasks.contains(task)) continue;
            if (task.period > 0) task.nextTick += task.period;
            else tasks.remove(task);
            if (task.async) worker.execute(task.task);
            else task.task.run();
        }
    }

    // Stand-in only: waits until the async tasks handed on so far have run.
    public void awaitAsync() throws Exception {
        worker.submit(() -> {}).get();
    }
}
