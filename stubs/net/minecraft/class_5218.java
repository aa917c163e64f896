// Stand-in for the Minecraft game server (the host): the kind of save path, under Fabric's intermediary name.
package net.minecraft;

public final class class_5218 {
    // The world's root folder
    public static final class_5218 field_24188 = new class_5218();

    private class_5218() {}
}
