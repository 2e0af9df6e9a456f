// Stand-in for Minecraft 1.21.1: a growable byte buffer for network data, read in the order written.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readIndex;

    public void writeByte(int value) { out.write(value); }

    public int readByte() {
        if (readable.length != out.size()) readable = out.toByteArray();
        if (readIndex >= readable.length) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return readable[readIndex++];
    }

    public int readableBytes() { return out.size() - readIndex; }

    public void writeBoolean(boolean value) { writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public void writeInt(int value) { for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift); }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public void writeChar(int value) { writeByte(value >>> 8); writeByte(value); }
    public char readChar() { return (char) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF)); }
    public void writeFloat(float value) { writeInt(Float.floatToIntBits(value)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    /** Seven bits a byte, the high bit saying more follow. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        // There is no length cap here; Minecraft throws once a VarInt runs past five bytes.
        for (int shift = 0; ; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    /**
     * No length limit is checked here; Minecraft's readUtf caps strings at 32767 characters.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) readByte();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Three full ints (12 bytes) are written here; Minecraft packs the position into one long.
     */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() { return new BlockPos(readInt(), readInt(), readInt()); }
}
