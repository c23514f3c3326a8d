package com.lorvinia.pulse.utils.av;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class CodecUtil {
    private static final String TAG = "AVF.CodecUtil";

    /**
     *  add ADTS header to a packet
     *  @param  packet output buffer
     *  @param  packetLen original packet size
     *  @param  sampleRate sample rate
     *  @param  channels number of channels
     *  @return packet size with ADTS header
     */
    private static int addADTStoPacket(byte[] packet, int packetLen, int sampleRate, int channels) {
        // Writes a 7-byte ADTS header into packet[0..6], so the payload must sit from index 7.
        // Only 44100 and 48000 get their own index; other rates keep 4. For example, fullLen 371
        // gives packet[4] = 46 and packet[5] = 127.
        int  profile    = 2; // AAC LC
        int  freqIdx    = 4; // 44.1KHz

        if (sampleRate == 44100) {
            freqIdx = 4;
        } else if (sampleRate == 48000){
            freqIdx = 3;
        }

        int  chanCfg    = channels;
        int  fullLen    = packetLen + 7;

        packet[0] = (byte)0xFF;
        packet[1] = (byte)0xF9;
        packet[2] = (byte)(((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte)(((chanCfg & 3) << 6) + (fullLen >> 11));
        packet[4] = (byte)((fullLen & 0x7FF) >> 3);
        packet[5] = (byte)(((fullLen & 7) << 5) + 0x1F);
        packet[6] = (byte)0xFC;

        return fullLen;
    }

    /**
     *  get string value of a mime type
     *
     *  @param codec  EVA codec code
     *  @return mime type string
     */
    public static String getMIME(int codec) {
        // Returns null for any code other than 17, 18, 33 or 49 (AAC, as mimeToCodecCode gives it).
        if (codec == 17) {
            return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        if (codec == 18) {
            return MediaFormat.MIMETYPE_VIDEO_HEVC;
        }

        if (codec == 33 || codec == 49) {
            return MediaFormat.MIMETYPE_AUDIO_AAC;
        }

        return null;
    }

    /**
     *  match two byte arrays
     *
     *  @param data first array
     *  @param pattern second array
     *  @param offset data offset
     */
    private static boolean match(byte[] data, byte[] pattern, int offset) {
        // Fails when pattern would run past the end of data. An empty pattern matches at any offset
        // in range.
        if (pattern.length + offset > data.length) {
            return false;
        }

        for (int i = 0; i < pattern.length; i ++) {
            if (pattern[i] != data[i + offset]) {
                return false;
            }
        }

        return true;
    }

    /**
     *  get EVA codec code of a mime type
     *
     *  @param  mime mime type string
     *  @return EVA codec code, 0 if unknown
     */
    public static int mimeToCodecCode(String mime) {
        // Unknown types map to 0. A null mime throws NullPointerException, because a String switch
        // dereferences it.
        int ret = 0;

        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                ret = 17;
                break;
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                ret = 18;
                break;
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                ret = 49;
                break;
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                ret = 50;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     *  search for a byte array in another array
     *
     *  @param data array to be searched
     *  @param pattern array to search with
     *  @param startpos start offset
     *  @return index in data where pattern first starts to match
     */
    private static int search(byte[] data, byte[] pattern, int startpos) {
        // Tries each offset from startpos to data.length - pattern.length and returns -1 when none
        // matches.
        for (int i = startpos; i <= data.length - pattern.length; i ++) {
            if (match(data, pattern, i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     *  setup output MediaFormat of a MediaCodec with the given CSDs
     *
     *  @param  format MediaFormat to edit
     *  @param  data CSD data
     *  @return writen CSD bytes, return < 0 on error
     */
    public static int setupFormatCSD(MediaFormat format, byte[] data) {
        // Returns 0 and leaves the format untouched for null or empty input. The format must carry
        // KEY_MIME.
        if (format == null || data == null || data.length == 0) {
            return 0;
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            byte[] start_code = new byte[] {0, 0, 0, 1};
            // split data into sps-pps
            ByteBuffer sps, pps;

            // find start_code:0001
            if (0 != search(data, start_code, 0)) {
                return -1;
            }

            // The search starts at 4 to skip the leading start code. For example, a 24-byte SPS
            // unit followed by an 8-byte PPS unit puts 24 bytes in csd-0 and 8 in csd-1, each
            // keeping its start code.
            int second_startcode = search(data, start_code, 4);
            if (second_startcode < 0) {
                return -1;
            }
            sps = ByteBuffer.allocate(second_startcode);
            sps.put(data, 0, second_startcode);
            sps.flip();
            format.setByteBuffer("csd-0", sps);

            int size = data.length - second_startcode;
            pps = ByteBuffer.allocate(size);
            pps.put(data, second_startcode, size);
            pps.flip();
            format.setByteBuffer("csd-1", pps);

        } else {
            // directly put it to csd-0
            ByteBuffer csd = ByteBuffer.allocate(data.length);
            csd.put(data);
            csd.flip();
            format.setByteBuffer("csd-0", csd);
        }

        return data.length;
    }
}
