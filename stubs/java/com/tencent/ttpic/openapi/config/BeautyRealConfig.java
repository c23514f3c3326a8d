// Stand-in for Tencent ttpic's BeautyRealConfig (not served): the beauty and face shape kinds.
package com.tencent.ttpic.openapi.config;

public class BeautyRealConfig {
    public enum TYPE {
        FACE_V, FACE_THIN, FACE_SHORTEN, CHIN, EYE, NOSE, BASIC3, EYE_LIGHTEN, TOOTH_WHITEN,
        REMOVE_WRINKLES, REMOVE_POUNCH, REMOVE_WRINKLES2, FOREHEAD, EYE_DISTANCE, EYE_ANGLE,
        MOUTH_SHAPE, NOSE_WING, NOSE_POSITION, LIPS_THICKNESS
    }
}
