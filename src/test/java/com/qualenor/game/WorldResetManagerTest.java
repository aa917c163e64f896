package com.qualenor.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldResetManagerTest {
    @TempDir
    Path folder;
    Path world;
    MinecraftServer server;

    @BeforeAll
    static void loadMods() throws Exception {
        // Runs every main entrypoint once per class, since Event keeps its listeners and repeating
        // this would fire each one twice.
        Main.loadMods();
    }

    @BeforeEach
    void makeWorld() throws Exception {
        world = folder.resolve("world");
        Files.createDirectories(world.resolve("region"));
        Files.writeString(world.resolve("data.txt"), "start");
        Files.writeString(world.resolve("region/r.0.0.mca"), "chunks");
        server = new MinecraftServer(world);
    }

    @Test
    void startBacksUpTheWorldBesideIt() throws Exception {
        Path backup = folder.resolve("world_qualenor_backup");
        // A stale file in an existing backup, which must be gone afterwards: the backup is
        // replaced, not merged.
        Files.createDirectories(backup);
        Files.writeString(backup.resolve("old.txt"), "old");

        server.start();

        assertEquals("start", Files.readString(backup.resolve("data.txt")));
        assertEquals("chunks", Files.readString(backup.resolve("region/r.0.0.mca")));
        // start writes only session.lock, so a level.dat here means createBackup saved the world
        // before copying it, and left the lock out.
        assertTrue(Files.exists(backup.resolve("level.dat")));
        assertFalse(Files.exists(backup.resolve("session.lock")));
        assertFalse(Files.exists(backup.resolve("old.txt")));
        assertTrue(WorldResetManager.hasBackup());
    }

    @Test
    void scheduledResetRestoresTheBackupOnStop() throws Exception {
        server.start();
        // stop writes a new LastPlayed before the reset listener runs, so equality below proves
        // the backup's copy won.
        String level = Files.readString(world.resolve("level.dat"));
        Files.writeString(world.resolve("data.txt"), "changed");
        Files.writeString(world.resolve("added.txt"), "added");

        WorldResetManager.scheduleReset();
        server.stop();

        assertEquals("start", Files.readString(world.resolve("data.txt")));
        assertEquals("chunks", Files.readString(world.resolve("region/r.0.0.mca")));
        assertEquals(level, Files.readString(world.resolve("level.dat")));
        assertFalse(Files.exists(world.resolve("added.txt")));
        // The lock, absent from the backup, survives while added.txt is removed.
        assertTrue(Files.exists(world.resolve("session.lock")));
        assertFalse(WorldResetManager.isResetScheduled());
    }

    @Test
    void resetAndBackupAreRefusedWithoutWhatTheyNeed() throws Exception {
        // setServer alone makes no backup beside this world, so the request is dropped and the
        // change stays.
        WorldResetManager.setServer(server);
        Files.writeString(world.resolve("data.txt"), "changed");
        WorldResetManager.scheduleReset();
        assertFalse(WorldResetManager.isResetScheduled());
        server.stop();
        assertEquals("changed", Files.readString(world.resolve("data.txt")));

        // With no server there is no world to copy, so the backup is refused.
        WorldResetManager.setServer(null);
        assertFalse(WorldResetManager.createBackup());
    }
}
