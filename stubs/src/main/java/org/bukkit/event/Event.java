// Stand-in for the Bukkit API: something that happens on the server. Only the events that can be
// cancelled in Bukkit (command, chat, move) have their cancellation honoured by the stand-in server.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
