// Stand-in for Minecraft's VarInt/VarLong helpers: 7 bits a byte, high bit set while more bytes follow.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private VarInt() {
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    /** A string as its UTF-8 byte count (a VarInt) and the bytes, at most maxLength characters. */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int bytes = read(buf);
        if (bytes < 0 || bytes > maxLength * 3) {
            // Minecraft raises DecoderException for a bad length or a short buffer; here a bad
            // length throws IllegalStateException and a short buffer fails in readBytes.
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + bytes);
        }
        byte[] data = new byte[bytes];
        buf.readBytes(data);
        String s = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) {
            // Minecraft throws EncoderException for an over-long string, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] data = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        write(buf, data.length);
        buf.writeBytes(data);
    }
}
