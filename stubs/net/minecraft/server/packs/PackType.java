// Stand-in for Minecraft 1.21.1: resource packs (client) and data packs (server).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
