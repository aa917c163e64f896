package com.qualenor.game;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public final class QualeNorMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // setServer goes first, since createBackup returns false while no server is set.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            WorldResetManager.setServer(server);
            WorldResetManager.createBackup();
        });
        // The world is saved and closed by now, so the next start loads what is restored
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WorldResetManager.executeScheduledReset());
    }
}
