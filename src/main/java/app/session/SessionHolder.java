/*
 * Bundles a caller-supplied command sender and Handler with the PacketFactory and CapabilityCache
 * singletons, plus three counters that start at zero. This class itself never changes the
 * counters.
 */
package app.session;

import android.os.Handler;

import app.command.CapabilityCache;
import app.command.CommandSender;

import protocol.packet.PacketFactory;

public class SessionHolder {
    public final CommandSender store;
    public final Handler handler;
    public final PacketFactory dataStore = PacketFactory.getInstance();
    public final CapabilityCache sessionCache;

    public int pendingCount = 0;
    public int attemptCount = 0;
    public int lastStatus = 0;

    public SessionHolder(CommandSender provider, Handler handler) {
        this.sessionCache = CapabilityCache.getInstance();
        this.store = provider;
        this.handler = handler;
    }
}
