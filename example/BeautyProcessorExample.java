package example;

import com.tencent.rtmp.beauty.GpuPituProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The LiteAV SDK's part for GpuPituProcessor, which the SDK loads as its beauty processor and
 * drives on its GL thread. No file of the app creates it, so this does what the SDK does and no
 * more. mvn -q test -Dtest=BeautyProcessorExample
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyProcessorExample {

    @Test
    public void run() throws Exception {
        // 贴纸素材目录：params.json 说明素材（口红查找表、贴纸类型）
        File material = Files.createTempDirectory("motion").toFile();
        Files.write(new File(material, "params.json").toPath(),
                "{\"lipsLut\":\"lips.png\",\"stickerTypes\":[\"GESTURE_STICKER\"]}".getBytes(StandardCharsets.UTF_8));

        GpuPituProcessor processor = new GpuPituProcessor();
        processor.init();
        processor.updateHomeOrientation(1);
        processor.setMirrorTexture(true);
        processor.setBeautyLevel(5);
        processor.setEyeScaleLevel(3);
        processor.setFaceSlimLevel(4);
        processor.setEyeLightenLevel(2);
        processor.setToothWhitenLevel(2);
        processor.changeMotionTmpl(material.getAbsolutePath());
        processor.setMotionMute(true);
        processor.onOutputSizeChanged(720, 1280);

        for (int frame = 0; frame < 3; frame++) {
            int out = processor.processFrame(10 + frame);
            System.out.println("frame " + frame + ": texture " + (10 + frame) + " -> " + out
                    + ", face points " + Arrays.toString(processor.getFacePoints()));
        }
        processor.destroy();
        System.out.println("destroyed");
    }
}
