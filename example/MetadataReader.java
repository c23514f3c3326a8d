package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the device's media metadata reader (android.media.MediaMetadataRetriever, native on
 * a device; Robolectric's own knows only what a test registers). It reads the MP4 file itself: the
 * duration from moov/mvhd, width and height from the video track's tkhd, and a plain frame of that
 * size. A missing file throws IllegalArgumentException; a file without those boxes gives null.
 * Registered for the start and every test in src/test/resources/robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class MetadataReader {
    private String duration, width, height;

    @Implementation
    protected void setDataSource(String path) {
        try {
            read(Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
    }

    /** A file path, file:// or content:// (through the ContentResolver). */
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            setDataSource(uri.getPath());
            return;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            read(in.readAllBytes());
        } catch (Exception e) {
            throw new IllegalArgumentException(uri + ": " + e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return duration;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return width;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return height;
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs) {
        return width == null ? null : Bitmap.createBitmap(Integer.parseInt(width), Integer.parseInt(height), Bitmap.Config.ARGB_8888);
    }

    private void read(byte[] file) {
        duration = width = height = null;
        read(ByteBuffer.wrap(file), 0, file.length);
    }

    /** The boxes from..to: into moov and trak, mvhd's duration, the first tkhd with a size (video's). */
    private void read(ByteBuffer b, int from, int to) {
        for (int at = from; at + 8 <= to; ) {
            long size = b.getInt(at) & 0xffffffffL;
            String type = new String(b.array(), at + 4, 4, StandardCharsets.US_ASCII);
            int body = at + 8;
            if (size == 1) {
                size = b.getLong(body);
                body += 8;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < body - at || at + size > to) {
                return;
            }
            boolean v1 = body < to && b.get(body) == 1;
            if (type.equals("moov") || type.equals("trak")) {
                read(b, body, (int) (at + size));
            } else if (type.equals("mvhd")) {
                long timescale = b.getInt(body + (v1 ? 20 : 12)) & 0xffffffffL;
                long units = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xffffffffL;
                duration = timescale == 0 ? null : String.valueOf(units * 1000 / timescale);
            } else if (type.equals("tkhd") && width == null) {
                int w = b.getInt(body + (v1 ? 88 : 76)) >>> 16, h = b.getInt(body + (v1 ? 92 : 80)) >>> 16;
                if (w > 0 && h > 0) {
                    width = String.valueOf(w);
                    height = String.valueOf(h);
                }
            }
            at += size;
        }
    }
}
