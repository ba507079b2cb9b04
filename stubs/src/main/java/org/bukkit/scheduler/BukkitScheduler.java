// Stand-in for Bukkit's scheduler: delayed tasks on a tick clock that the host advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long dueTick, Runnable runnable) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), runnable));
    }

    // One tick of the server clock: runs the tasks that are due
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.dueTick() <= currentTick).toList();
        tasks.removeAll(due);
        // A throwing task drops the later due ones; Bukkit logs it.
        due.forEach(task -> task.runnable().run());
    }
}
