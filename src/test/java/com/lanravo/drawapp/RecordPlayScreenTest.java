/*
 * Tests the record and playback controls on MainActivity and the recording time limit on
 * MainActivityST, using EngineTests to supply recorded input and to watch audio written to the
 * speaker. The first test checks which buttons show through record, pause, resume and stop, then
 * plays back and seeks with the bar. The second starts its own school server with a one-minute
 * member limit, logs in and waits for that limit to stop recording and raise a dialog, restoring
 * the logged-out user afterwards.
 */
package com.lanravo.drawapp;

import static com.lanravo.ecxlib.api.MainAPI.JKBGetEcwSwts;
import static com.lanravo.ecxlib.api.MainAPI.JKBIsPause;
import static com.lanravo.ecxlib.api.MainAPI.JKBIsPlaying;
import static com.lanravo.ecxlib.api.MainAPI.JKBIsRecoding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanravo.ecxlib.core.EngineTests;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MySeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import schoolcloud.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPlayScreenTest extends DrawingTests {

    /** Record, pause, resume and stop with the buttons; play back, and seek with the seek bar. */
    @Test
    public void recordPauseStopPlayAndSeek() {
        open(MainActivity.class);
        click(R.id.btn_rec);
        assertTrue(JKBIsRecoding());
        assertFalse(act.findViewById(R.id.btn_rec).isShown());
        assertTrue(act.findViewById(R.id.btn_pause).isShown());
        assertFalse(act.findViewById(R.id.tool_image).isShown());
        // 20 units of input before pausing and 40 after resuming give the total of 60 checked
        // after stopping.
        EngineTests.feed(20);
        drag(20, 40, 200, 40);
        click(R.id.btn_pause);
        assertTrue(JKBIsPause());
        assertTrue(act.findViewById(R.id.btn_rec).isShown());
        assertFalse(act.findViewById(R.id.btn_pause).isShown());
        click(R.id.btn_rec);
        assertFalse(JKBIsPause());
        EngineTests.feed(40);
        stopRecording();
        assertEquals(1, JKBGetEcwSwts().size());
        assertEquals(60, MainFun.ecwbean.getTime());
        assertTrue(act.findViewById(R.id.btn_play).isShown());

        // Output is counted in frames and held back until permits are released, so the seek can
        // happen after exactly one frame.
        Semaphore speaker = new Semaphore(0);
        AtomicInteger frames = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener out = EngineTests.speaker(speaker, frames);
        click(R.id.btn_play);
        assertTrue(JKBIsPlaying());
        assertEquals(View.VISIBLE, act.findViewById(R.id.playposcontent).getVisibility());
        MySeekBar bar = act.findViewById(R.id.playpos);
        // The bar's maximum equals the recording length of 60.
        assertEquals(60, bar.getMax());
        EngineTests.waitFor(() -> frames.get() == 1);
        bar.setProgress(40);
        // Calls the touch-release handler directly, as the end of a drag would, after setting the
        // new position.
        bar.onStopTrackingTouch(bar);
        // Releases enough permits for the rest of playback to run.
        speaker.release(100);
        idleUntil(() -> act.findViewById(R.id.btn_play).isShown());
        ShadowAudioTrack.removeAudioDataListener(out);
        // After one frame the bar jumps to 40 of 60, so about 20 more frames play; the range 20 to
        // 22 allows for the frame written before the seek and any in flight.
        assertTrue("played " + frames, frames.get() >= 20 && frames.get() <= 22);
        assertEquals(View.GONE, act.findViewById(R.id.playposcontent).getVisibility());
    }

    /** st flavour: the member's limit from the VIP check (1 minute) stops the recording and the limit dialog says so. */
    @Test
    public void stTimeLimitDialog() throws Exception {
        SchoolServer server = SchoolServer.start(0);
        try {
            server.addUser("zhao", "pw", "13700000009", "赵老师").ecxLengthLimit = 1;
            WebCommonData.user = new LoginUserInfo();
            WebCommonData.setSchUrl(server.url());
            assertTrue(WebCommonData.doLogin(RuntimeEnvironment.getApplication(), server.url(), "zhao", "pw").isok);
            open(MainActivityST.class);
            // The limit arrives asynchronously after the screen opens; the member's 1 shows up
            // here as 60.
            EngineTests.waitFor(() -> MainData.timelimite == 60);
            assertTrue(MainData.needtimecheck);
            click(R.id.btn_rec);
            // 3000 permits exceed the 2584 units the limit allows, so the limit, not the input,
            // ends the recording.
            EngineTests.mic.release(3000);
            idleUntil(() -> dialog() != null);
            assertFalse(JKBIsRecoding());
            // 60 s at 44100 Hz in 1024-sample units is 2646000 / 1024 = 2583 by integer division,
            // plus one, 2584.
            assertEquals(60 * 44100 / 1024 + 1, MainFun.ecwbean.getTime());
            assertEquals("您还不是会员,单视频录制时间限制为1分钟！",
                    ((TextView) dialog().findViewById(com.lanravo.ecxlib.R.id.custom_dlg_message)).getText().toString());
        } finally {
            // Logs out and stops this server even when an assert fails, so other tests see
            // neither.
            WebCommonData.user = new LoginUserInfo();
            server.stop();
        }
    }
}
