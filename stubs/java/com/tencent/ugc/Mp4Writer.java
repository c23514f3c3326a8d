// Part of the Tencent UGC stand-ins (TXVideoEditer, TXVideoJoiner), in place of their encoders'
// MP4 muxer: the smallest MP4 that a media metadata reader reads: ftyp, moov with mvhd (the
// duration) and one video trak/tkhd (width and height), then an mdat that runs to the end of the
// file and holds the payload.
package com.tencent.ugc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Mp4Writer {
    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    /** Writes everything up to the payload, which the caller writes after it. */
    public static void writeHead(OutputStream stream, long durationMs, int width, int height) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(8 + 108 + 100);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.write(new byte[12]); // version 0, flags, creation and modification time
        out.writeInt(1000); // timescale: ms
        out.writeInt((int) durationMs);
        out.writeInt(0x10000); // rate 1.0
        out.writeShort(0x100); // volume 1.0
        out.write(new byte[10]);
        matrix(out);
        out.write(new byte[24]);
        out.writeInt(2); // next track id
        out.writeInt(100);
        out.writeBytes("trak");
        out.writeInt(92);
        out.writeBytes("tkhd");
        out.writeInt(3); // version 0, flags: enabled, in movie
        out.write(new byte[8]); // creation and modification time
        out.writeInt(1); // track id
        out.writeInt(0);
        out.writeInt((int) durationMs);
        out.write(new byte[16]); // reserved, layer, alternate group, volume 0 (video), reserved
        matrix(out);
        out.writeInt(width << 16);
        out.writeInt(height << 16);
        out.writeInt(0); // size 0: to the end of the file
        out.writeBytes("mdat");
        out.flush();
    }

    private static void matrix(DataOutputStream out) throws IOException {
        for (int value : MATRIX) {
            out.writeInt(value);
        }
    }
}
