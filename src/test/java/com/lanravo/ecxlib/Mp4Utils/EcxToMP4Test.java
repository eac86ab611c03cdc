package com.lanravo.ecxlib.Mp4Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.core.MainFun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcxToMP4Test {
    /**
     * Exports a recording through EcxToMP4. Robolectric's MediaCodec runs the codec a test gives it (here one
     * that passes the input through) and its MediaMuxer writes the samples one after another, not an MP4 box
     * structure: the file holds each video frame as NV12 and each 40 ms of PCM.
     */
    @Test
    public void exportWritesEveryFrameAndItsSound() throws Exception {
        EngineTests.reset(160, 120);
        // The codec copies each input buffer to its output unchanged, so every written sample has
        // exactly the size of its input.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        // The buffer holds one NV12 picture: 160 × 120 luma bytes plus half as much chroma, 160 *
        // 120 * 3 / 2 = 28800 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(160 * 120 * 3 / 2, 160 * 120 * 3 / 2, copy));
        // 3528 bytes is 40 ms of 16-bit samples at 44100 Hz: 1764 samples × 2 bytes.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(3528, 3528, copy));
        MainAPI.JKBDoRec();
        EngineTests.feed(30);
        MainFun.mousedown(0, 0);
        MainFun.mousemove(159, 0);
        MainFun.mouseup(159, 0);
        EngineTests.stop();
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()).mkdirs();

        List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        // Progress goes up to 10000 on success and reports -1 on failure. The wait stops on
        // either, and the next assertion tells them apart.
        EcxToMP4.doConvertToMP4(null, progress::add);
        EngineTests.waitFor(() -> progress.contains(10000) || progress.contains(-1));
        assertEquals(10000, (int) progress.get(progress.size() - 1));
        File[] mp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ecxvideo").listFiles();
        assertEquals(1, mp4.length);
        assertTrue(mp4[0].getName().matches("视频\\d+\\.mp4"));
        // 30 frames of 2048 bytes give 17 packets of 3528 bytes, each with one picture
        byte[] data = Files.readAllBytes(mp4[0].toPath());
        // 30 × 2048 = 61440 PCM bytes, and 61440 / 3528 ≈ 17.4, so only 17 whole audio packets are
        // counted.
        assertEquals(17 * (160 * 120 * 3 / 2 + 3528), data.length);
    }
}
