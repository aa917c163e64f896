// Stand-in for the Minecraft game server (the host): a server on one world folder that starts, saves and stops.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldFolder;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    // The save path of the given kind; the only kind is the world's root folder
    public Path method_27050(class_5218 savePath) {
        return worldFolder;
    }

    // Saves all worlds: the stand-in's whole save is its level.dat
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) throws IOException {
        Files.writeString(worldFolder.resolve("level.dat"), "LastPlayed:" + System.currentTimeMillis());
        return true;
    }

    public void start() throws IOException {
        Files.createDirectories(worldFolder);
        Files.write(worldFolder.resolve("session.lock"), new byte[0]);
        ServerLifecycleEvents.SERVER_STARTED.forEach(listener -> listener.onServerStarted(this));
    }

    public void stop() throws IOException {
        // Unlike the real server, stop here only saves, and closes or unlocks nothing.
        method_39218(false, true, true);
        ServerLifecycleEvents.SERVER_STOPPED.forEach(listener -> listener.onServerStopped(this));
    }
}
