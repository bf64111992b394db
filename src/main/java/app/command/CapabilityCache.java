/*
 * Answers, per device address, whether a command id may be sent. Ids in CommandTable.knownCommands
 * pass for any non-null address; any other id passes only when the address's entry in capabilities
 * holds it. Callers fill the map, isSupported reads it, remove drops an entry, and getInstance
 * hands out one shared cache.
 */
package app.command;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import protocol.packet.CommandTable;

/**
 * The command ids each connected earphone reported as supported, keyed by device address. Filled
 * from the remote capability answer, read before every command is sent.
 */
public class CapabilityCache {

    /**
     * Keyed by address. A missing key and an empty set both make isSupported return false for
     * every id outside knownCommands.
     */
    public final ConcurrentHashMap<String, HashSet<Integer>> capabilities = new ConcurrentHashMap<>();

    public static CapabilityCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * False for an unknown address or a device that has not reported its capabilities yet, except
     * for the commands every earphone knows (CommandTable.knownCommands, the capability query
     * among them).
     */
    public boolean isSupported(String address, int commandId) {
        // The null check runs before the known-command check, so a null address is refused even
        // for the capability query.
        if (address == null) {
            return false;
        }
        if (CommandTable.knownCommands.contains(commandId)) {
            return true;
        }
        // The map lookup is reached only for ids outside knownCommands, so a device that has not
        // answered yet still gets the commands every earphone knows.
        Set<Integer> set = capabilities.get(address);
        return set != null && set.contains(commandId);
    }

    /** Forgets a device, for example after it disconnected. */
    public void remove(String address) {
        if (address != null) {
            capabilities.remove(address);
        }
    }

    private static class InstanceHolder {
        static final CapabilityCache INSTANCE = new CapabilityCache();
    }
}
