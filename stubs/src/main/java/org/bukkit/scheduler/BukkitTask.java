// Stand-in for the Paper server API: a scheduled task.
package org.bukkit.scheduler;

/**
 * Bukkit's task also offers cancel and isSync.
 */
public class BukkitTask {

    final int id;
    final Runnable task;
    final boolean async;
    final long period;
    long nextTick;

    BukkitTask(int id, Runnable task, boolean async, long nextTick, long period) {
        this.id = id;
        this.task = task;
        this.async = async;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }
}
