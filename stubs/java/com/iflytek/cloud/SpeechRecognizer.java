// Stand-in for the iFlytek speech SDK (a speech service, not served). It really hears the
// microphone through android.media.AudioRecord and reports the volume of what it hears; having no
// speech service to reach, it then ends with onError (no network), as the real SDK does offline.
// Callbacks come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int SAMPLE_RATE = 16000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private volatile boolean listening;

    private SpeechRecognizer(final InitListener listener) {
        if (listener != null) {
            final int code = SpeechUtility.getUtility() == null ? SpeechError.ERROR_ENGINE_INIT_FAIL : 0;
            mainHandler.post(() -> listener.onInit(code));
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** 0 when listening has started, else the error code. */
    public int startListening(final RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return SpeechError.ERROR_ENGINE_INIT_FAIL;
        }
        if (listening) {
            return 0;
        }
        listening = true;
        new Thread(() -> listen(listener), "SpeechRecognizer").start();
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    private void listen(final RecognizerListener listener) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 100 ms of 16 bit mono audio a read
        byte[] buffer = new byte[SAMPLE_RATE / 10 * 2];
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, buffer.length));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (RuntimeException e) {
            listening = false;
            if (record != null) {
                record.release();
            }
            post(() -> listener.onError(new SpeechError(SpeechError.ERROR_AUDIO_RECORD, "录音失败")));
            return;
        }
        post(listener::onBeginOfSpeech);
        // This stub ends recording after vad_bos milliseconds of audio, whether speech was heard
        // or not. In the iFlytek SDK, vad_bos is the silence allowed before speech begins.
        long maxMs = parseLong(parameters.get("vad_bos"), 4000);
        long heardMs = 0;
        while (listening && heardMs < maxMs) {
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                break;
            }
            heardMs += read * 1000L / (SAMPLE_RATE * 2);
            final byte[] data = new byte[read];
            System.arraycopy(buffer, 0, data, 0, read);
            final int volume = volumeOf(data);
            post(() -> listener.onVolumeChanged(volume, data));
        }
        record.stop();
        record.release();
        listening = false;
        post(listener::onEndOfSpeech);
        post(() -> listener.onError(new SpeechError(SpeechError.ERROR_NO_NETWORK, "无有效的网络连接")));
    }

    /** Volume from 0 to 30, from the root mean square of the 16 bit samples. */
    static int volumeOf(byte[] pcm) {
        int samples = pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples);
        return (int) Math.min(30, Math.round(rms * 30 / 32768.0 * 4));
    }

    private static long parseLong(String value, long defaultValue) {
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
