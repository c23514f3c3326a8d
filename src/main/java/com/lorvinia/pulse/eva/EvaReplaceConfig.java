/*
 * Plain holders for the options passed with image, video and audio replacements in EvaDirector,
 * EvaPlayer and EvaProducer. The constructors set the numeric defaults, and crop stays null unless
 * the caller assigns it.
 */
package com.lorvinia.pulse.eva;

import android.graphics.RectF;

public class EvaReplaceConfig {

    public static class ImageOrVideo {

        // default 0.5
        public float audioMixWeight;
        // start time: default 0
        public long start = 0;
        // duration, default -1
        public long duration = -1;
        // repeat mode, default 2
        public int repeat = 2;
        // default 0
        public int maxSide = 0;
        public RectF crop;
        public ImageOrVideo(){
            // audioMixWeight has no field initializer, so only this constructor gives it 0.5.
            audioMixWeight  = 0.5f;
            start = 0;
            duration = -1;
            repeat = 2;
            maxSide = 0;
        }

    }

    public static class Audio {

        // default 0.5
        public float audioMixWeight;
        // start time: default 0
        public long start = 0;
        // duration, default -1
        public long duration = -1;
        // repeat mode, default 2
        public int repeat = 2;
        public Audio(){
            audioMixWeight = 0.5f;
            start = 0;
            duration = -1;
            repeat = 2;
        }

    }
}
