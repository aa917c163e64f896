// Stand-in for the Minecraft server's launcher with Fabric Loader (the host): loads the main entrypoints named in
// fabric.mod.json, starts a stand-in server on the world folder given as argument, then reads commands from
// standard input: `reset` asks for a world reset as the game's code would; `stop`, or the end of input, stops it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualenor.game.WorldResetManager;
import net.fabricmc.api.ModInitializer;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        loadMods();
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        server.start();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            if (line.trim().equals("reset")) {
                WorldResetManager.scheduleReset();
            }
        }
        server.stop();
    }

    public static void loadMods() throws Exception {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ModInitializer mod = (ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                mod.onInitialize();
            }
        }
    }
}
