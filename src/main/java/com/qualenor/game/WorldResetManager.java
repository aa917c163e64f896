/*
 * Keeps one copy of the server's world folder beside it and can later overwrite the world with
 * that copy. setServer binds a server and clears all state. createBackup resolves the paths, calls
 * the server's method_39218, then replaces any old copy with a fresh one. scheduleReset only sets
 * a flag, and executeScheduledReset acts on it by emptying the world folder and copying the backup
 * back. All methods share the static paths and two flags, so the expected order is setServer,
 * createBackup, scheduleReset, then executeScheduledReset.
 */
package com.qualenor.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class WorldResetManager {
    private static MinecraftServer server;
    private static Path worldPath;
    private static Path backupPath;
    /**
     * Set only at the end of a fully successful createBackup; cleared by setServer or by a failed
     * backup.
     */
    private static boolean backupCreated = false;
    /**
     * Can only become true while backupCreated is true; a new backup or setServer clears it.
     */
    private static boolean resetScheduled = false;

    private WorldResetManager() {}

    /**
     * Clearing the cached paths makes the next setupPaths resolve them against the new server, not
     * a previous one.
     */
    public static void setServer(MinecraftServer minecraftServer) {
        server = minecraftServer;
        worldPath = null;
        backupPath = null;
        backupCreated = false;
        resetScheduled = false;
    }

    /**
     * Fills worldPath and backupPath; on any false return the fields may hold a partial result, so
     * callers must stop.
     */
    private static boolean setupPaths() {
        if (server == null) {
            System.out.println("[QualeNor] MinecraftServerがありません。");
            return false;
        }

        try {
            worldPath = server.method_27050(class_5218.field_24188);

            Path parent = worldPath.getParent();
            if (parent == null) {
                System.out.println("[QualeNor] ワールド親フォルダを取得できません。");
                return false;
            }

            // The backup is a sibling folder, e.g. world folder saves/alpha gives
            // saves/alpha_qualenor_backup.
            backupPath = parent.resolve(worldPath.getFileName().toString() + "_qualenor_backup");
            return true;
        } catch (Exception e) {
            System.out.println("[QualeNor] ワールドパス取得失敗");
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createBackup() {
        if (!setupPaths()) {
            return false;
        }

        System.out.println("[QualeNor] ==============================");
        System.out.println("[QualeNor] バックアップ処理開始");
        System.out.println("[QualeNor] ワールド:" + worldPath);
        System.out.println("[QualeNor] バックアップ:" + backupPath);

        try {
            System.out.println("[QualeNor] ワールドを保存中...");
            // An exception here lands in the catch below before anything is deleted, so an
            // existing backup folder stays intact.
            server.method_39218(true, true, true);
            System.out.println("[QualeNor] ワールド保存完了");

            if (Files.exists(backupPath)) {
                System.out.println("[QualeNor] 古いバックアップを削除します。");
                // Removing the old copy first keeps files that no longer exist in the world from
                // surviving in the new backup.
                deleteDirectory(backupPath);
            }

            Files.createDirectories(backupPath);

            System.out.println("[QualeNor] ワールドコピー開始...");
            copyDirectory(worldPath, backupPath);

            Path backupSessionLock = backupPath.resolve("session.lock");
            Files.deleteIfExists(backupSessionLock);

            backupCreated = true;
            // A fresh backup cancels any pending reset, so a reset always needs a scheduleReset
            // after the latest backup.
            resetScheduled = false;

            System.out.println("[QualeNor] ==============================");
            System.out.println("[QualeNor] ワールドバックアップ成功！");
            System.out.println("[QualeNor] ==============================");

            return true;
        } catch (Exception e) {
            backupCreated = false;
            System.out.println("[QualeNor] ==============================");
            System.out.println("[QualeNor] ワールドバックアップ失敗！");
            System.out.println("[QualeNor] 原因:");
            e.printStackTrace();
            System.out.println("[QualeNor] ==============================");
            return false;
        }
    }

    public static boolean hasBackup() {
        // Checks the disk too, so a backup folder removed externally reports false even though the
        // flag is still set.
        return backupCreated && backupPath != null && Files.exists(backupPath);
    }

    public static void scheduleReset() {
        if (!backupCreated) {
            System.out.println("[QualeNor] バックアップがないためリセットできません。");
            return;
        }

        resetScheduled = true;
        System.out.println("[QualeNor] ワールドリセットを予約しました。");
    }

    public static void executeScheduledReset() {
        if (!resetScheduled) {
            return;
        }

        if (!backupCreated) {
            return;
        }

        if (server == null) {
            return;
        }

        System.out.println("[QualeNor] ==============================");
        System.out.println("[QualeNor] ワールドリセット開始");

        try {
            restoreBackup();
            // Cleared only on success; after a failure the reset stays scheduled and the next call
            // retries, with the world folder possibly already partly emptied.
            resetScheduled = false;
            System.out.println("[QualeNor] ワールドリセット完了");
        } catch (Exception e) {
            System.out.println("[QualeNor] ワールドリセット失敗");
            e.printStackTrace();
        }

        System.out.println("[QualeNor] ==============================");
    }

    private static void restoreBackup() throws IOException {
        // Paths are resolved lazily when no backup ran since the last setServer.
        if (worldPath == null || backupPath == null) {
            if (!setupPaths()) {
                throw new IOException("ワールドパスを取得できません。");
            }
        }

        if (!Files.exists(backupPath)) {
            throw new IOException("バックアップが存在しません: " + backupPath);
        }

        System.out.println("[QualeNor] 元ワールドを削除...");
        // Every entry except a top-level session.lock is removed before copying, so nothing from
        // the current world survives the restore.
        deleteDirectoryContents(worldPath);

        System.out.println("[QualeNor] バックアップを復元...");
        copyDirectory(backupPath, worldPath);

        System.out.println("[QualeNor] バックアップ復元完了");
    }

    private static void copyDirectory(Path source, Path target) throws IOException {
        if (!Files.exists(source)) {
            throw new IOException("コピー元が存在しません: " + source);
        }

        Files.createDirectories(target);

        // The walk yields source itself first, whose empty relative path resolves to target, which
        // already exists.
        try (Stream<Path> stream = Files.walk(source)) {
            stream.forEach(path -> {
                try {
                    Path relative = source.relativize(path);
                    Path dest = target.resolve(relative);

                    // The server's lock file is never copied
                    if (relative.toString().equals("session.lock")) {
                        // Only an exact match is skipped, so a lock file in a subfolder such as
                        // DIM1/session.lock would still be copied.
                        return;
                    }

                    if (Files.isDirectory(path)) {
                        Files.createDirectories(dest);
                    } else {
                        Files.createDirectories(dest.getParent());
                        Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                } catch (IOException e) {
                    // The lambda cannot throw IOException, so it is wrapped; it stops the walk and
                    // reaches the callers' catch (Exception) blocks.
                    throw new RuntimeException(e);
                }
            });
        }
    }

    private static void deleteDirectory(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.walk(directory)) {
            // Reverse order puts children before parents, e.g. a, a/b, a/b/c is deleted as a/b/c,
            // a/b, a, so every directory is empty when removed.
            stream.sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
    }

    private static void deleteDirectoryContents(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.list(directory)) {
            stream.forEach(path -> {
                String name = path.getFileName().toString();

                if (name.equals("session.lock")) {
                    return;
                }

                try {
                    // deleteDirectory also works on a plain file, since walking a file yields just
                    // that file.
                    deleteDirectory(path);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    public static boolean isResetScheduled() {
        return resetScheduled;
    }

    public static Path getWorldPath() {
        return worldPath;
    }

    public static Path getBackupPath() {
        return backupPath;
    }
}
