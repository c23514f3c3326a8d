// Stand-in for Tencent ttpic's material parser (not served). A material is a folder holding
// <name>.json: {"lipsLut": file in the folder, "dependencies": [module TAGs],
// "stickerTypes": ["GESTURE_STICKER" | "SEGMENT_STICKER"], "watermark": bool}. Null when unreadable.
package com.tencent.ttpic.openapi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.ttpic.openapi.model.VideoMaterial;
import com.tencent.ttpic.openapi.ttpicmodule.AEMaterialExtender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideoSDKMaterialParser {
    public static VideoMaterial parseVideoMaterial(String path, String name, AEMaterialExtender extender) {
        try {
            File file = new File(path, name + ".json");
            JSONObject json = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return new VideoMaterial(path, json.getString("lipsLut"), list(json.getJSONArray("dependencies")),
                    list(json.getJSONArray("stickerTypes")), json.getBooleanValue("watermark"));
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> list(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }
}
