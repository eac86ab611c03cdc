/*
 * Tests recording, playback, seeking, the time limit and segment editing. Time is counted in
 * 2048-byte microphone frames that EngineTests.feed releases, so every frame count asserted here
 * is the sum of the feed calls before it. Playback sound is captured or paced through
 * ShadowAudioTrack listeners, and pictures are checked with EngineTests.render at chosen frame
 * times. EngineTests.stop waits until every recorded frame is encoded, so segment data can be read
 * straight after it.
 */
package com.lanravo.ecxlib.core;

import static com.lanravo.ecxlib.core.EngineTests.feed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.eventbus.StopEvent;
import com.lanravo.ecxlib.view.TimeTipsView;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.data.EcwSwt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPlayTest {
    @Before
    public void setUp() {
        EngineTests.reset();
    }

    /** Records a pen stroke and then a filled rectangle over it with audio, plays it back, and replays the picture in time. */
    @Test
    public void recordStopPlayReplaysInTimeOrder() {
        MainAPI.JKBDoRec();
        // Timeline: the stroke starts at frame 10, reaches x 300 at frame 15 and x 500 at frame
        // 20, and the rectangle is drawn at frame 30.
        feed(10);
        MainData.g_color = Color.RED;
        // The tool is still 9 from reset, so this starts a pen stroke.
        MainFun.mousedown(100, 100);
        feed(5);
        MainFun.mousemove(300, 100);
        feed(5);
        MainFun.mousemove(500, 100);
        MainFun.mouseup(500, 100);
        feed(10);
        // Tool 505 draws a box from (50, 50) to (600, 200), which covers both probe points on the
        // stroke.
        MainData.tooltype = 505;
        MainData.g_color = Color.BLUE;
        MainFun.mousedown(50, 50);
        MainFun.mousemove(600, 200);
        MainFun.mouseup(600, 200);
        feed(20);
        EngineTests.stop();

        assertEquals(1, MainAPI.JKBGetEcwSwts().size());
        EcwSwt swt = MainAPI.JKBGetCurSwt();
        // 10 + 5 + 5 + 10 + 20 = 50 frames.
        assertEquals(50, swt.data.frames);

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every PCM buffer the player writes, in order.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        MainAPI.JKBDoPlay();
        EngineTests.waitFor(() -> !MainAPI.JKBIsPlaying());
        ShadowAudioTrack.removeAudioDataListener(listener);
        byte[] pcm = played.toByteArray();
        assertEquals(50 * 2048, pcm.length);
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // Reads each little-endian 16-bit sample, the layout EngineTests writes. The tone's
            // amplitude is 8000, so a peak above 4000 shows the tone came back through encoding
            // and decoding and was not replaced by silence.
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertTrue("tone heard back: " + peak, peak > 4000);

        int[] at200 = new int[4], at400 = new int[4];
        // At frame 5 nothing is drawn yet. At 15 the stroke has reached x 300, so x 200 is red and
        // x 400 is still white. At 25 both points are red. At 50 the blue rectangle covers both.
        int[] times = {5, 15, 25, 50};
        for (int i = 0; i < 4; i++) {
            Bitmap frame = EngineTests.render(times[i]);
            at200[i] = frame.getPixel(200, 100);
            at400[i] = frame.getPixel(400, 100);
        }
        assertArrayEquals(new int[]{Color.WHITE, Color.RED, Color.RED, Color.BLUE}, at200);
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, Color.RED, Color.BLUE}, at400);
    }

    /** Seeking back to the start plays all the sound again; seeking to the very end (the seek bar's maximum) ends the playback. */
    @Test
    public void seekToTheStartAndToTheEnd() {
        MainAPI.JKBDoRec();
        feed(30);
        EngineTests.stop();
        // The listener counts a write before taking a permit, so with 25 permits the 26th
        // one-frame write is counted and then blocks, holding playback at a known point.
        Semaphore speaker = new Semaphore(25);
        AtomicInteger frames = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = EngineTests.speaker(speaker, frames);
        MainAPI.JKBDoPlay();
        EngineTests.waitFor(() -> frames.get() == 26);
        // The seek happens while playback is held. Releasing permits then lets all 30 frames play
        // again from the start, so the total is 26 + 30.
        MainFun.jkbPlayer.moveTo(0);
        speaker.release(100);
        EngineTests.waitFor(() -> !MainAPI.JKBIsPlaying());
        assertEquals(26 + 30, frames.get());

        // With no permits left, the new playback blocks on its first write, and the count going
        // past 56 shows it has started.
        speaker.drainPermits();
        MainAPI.JKBDoPlay();
        EngineTests.waitFor(() -> frames.get() > 26 + 30);    // it is playing
        // Seeking to getTime(), the full length, must end playback; otherwise the wait below times
        // out.
        MainFun.jkbPlayer.moveTo(MainFun.ecwbean.getTime());
        speaker.release(100);
        EngineTests.waitFor(() -> !MainAPI.JKBIsPlaying());
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /** The st flavour's limit (MainActivityST: needtimecheck, timelimite in seconds): recording stops by itself, StopEvent(1) is posted, the time shows 00:01. */
    @Test
    public void stLimitStopsRecording() {
        MainData.needtimecheck = true;
        // A one-second limit.
        MainData.timelimite = 1;
        EngineTests.Events events = new EngineTests.Events();
        EventBus.getDefault().register(events);
        // Permits are released before recording starts, so the microphone runs freely until the
        // limit stops it.
        EngineTests.mic.release(100);
        MainAPI.JKBDoRec();
        EngineTests.waitFor(() -> events.got.stream().anyMatch(e -> e instanceof StopEvent && ((StopEvent) e).type == 1));
        EventBus.getDefault().unregister(events);
        assertFalse(MainAPI.JKBIsRecoding());
        // 44 frames are 90112 bytes, just over the 88200 bytes of one second of the 44100 Hz,
        // two-byte tone; 43 frames, 88064 bytes, would fall short.
        assertEquals(44, MainFun.ecwbean.getTime());
        TimeTipsView tips = new TimeTipsView(RuntimeEnvironment.getApplication());
        // doUpdate changes the text through the main looper, so the looper is idled before the
        // text is read.
        tips.doUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:01", tips.getText().toString());
    }

    /** Re-recording a segment replaces its sound and drawings and moves what follows; deleting one takes its content away. */
    @Test
    public void reRecordAndDeleteSegments() {
        // The first segment is 20 frames with a stroke at frame 10. JKBInsertBlankPageRec starts a
        // second page and segment at frame 20, with a stroke at frame 30.
        MainAPI.JKBDoRec();
        feed(10);
        EngineTests.drag(9, 100, 100, 500, 100);
        feed(10);
        MainAPI.JKBInsertBlankPageRec();
        feed(10);
        EngineTests.drag(9, 100, 300, 500, 300);
        feed(10);
        EngineTests.stop();
        // Segment mode lets one segment be chosen for re-recording or deletion.
        MainAPI.JKBEnterSwtMode();
        List<EcwSwt> swts = MainAPI.JKBGetEcwSwts();
        MainAPI.JKBSetCurSwt(swts.get(0));
        MainAPI.JKBDoReRec();
        feed(5);
        EngineTests.drag(9, 100, 500, 500, 500);
        feed(5);
        EngineTests.stop();

        // The re-recorded first segment is 5 + 5 = 10 frames, so the second segment's start moves
        // from 20 to 10, and its stroke moves from 30 to 20.
        assertEquals(10, swts.get(1).data.start);
        assertEquals(10 * 2048, EngineTests.decodedBytes(swts.get(0)));
        List<EcwDoc> docs = MainAPI.JKBGetEcwDocs();
        // The old stroke at frame 10 is gone; only the new one, begun at frame 5, remains.
        assertEquals(1, docs.get(0).data.drawobjs.size());
        assertEquals(5, docs.get(0).data.drawobjs.get(0).data.start);
        assertEquals(20, docs.get(1).data.drawobjs.get(0).data.start);

        MainAPI.JKBSetCurSwt(swts.get(1));
        MainAPI.JKBDelCurSwt();
        // swts is the engine's live list, so the deletion shows in it directly. The total time
        // falls back to the first segment's 10 frames.
        assertEquals(1, swts.size());
        assertEquals(10, MainFun.ecwbean.getTime());
        assertTrue(docs.get(1).data.drawobjs.isEmpty());
    }
}
