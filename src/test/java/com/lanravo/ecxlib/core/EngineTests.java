package com.lanravo.ecxlib.core;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.eventbus.CommonMsg;
import com.lanravo.ecxlib.eventbus.StopEvent;
import com.lanravo.ecxlib.view.MainView;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared set-up for the engine tests: a MainView as the drawing screen makes it, and a microphone fed frame by frame. */
public class EngineTests {
    /**
     * Each permit lets one microphone read of 2048 bytes through.
     */
    public static final Semaphore mic = new Semaphore(0);
    private static int sample = 0;
    /**
     * Volatile: it is set on the recorder thread and read on the test thread.
     */
    private static volatile Thread recorder;

    /** New blank file of the default size on a 1:1 screen, default tools, a 440 Hz tone on the microphone, released one 2048-byte frame per permit. */
    public static MainView reset() {
        return reset(MainData.DEF_DOC_WIDTH, MainData.DEF_DOC_HEIGHT);
    }

    public static MainView reset(int docWidth, int docHeight) {
        // Permits left over by an earlier test would feed audio that nobody asked for.
        mic.drainPermits();
        MainData.g_doc_width = docWidth;
        MainData.g_doc_height = docHeight;
        // No time limit unless a test sets one.
        MainData.needtimecheck = false;
        MainFun.swtMode = false;
        MainFun.JKBSetRecodeMode();
        MainData.tooltype = 9;
        MainView view = new MainView(RuntimeEnvironment.getApplication());
        MainFun.JKBResetCurFile(true);
        // Screen size equals document size, so touch coordinates are document coordinates.
        MainView.screenWidth = MainFun.ecwbean.data.width;
        MainView.screenHeight = MainFun.ecwbean.data.height;
        view.updateDrawCache();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Kept so that awaitStopped can wait for this thread to end.
                recorder = Thread.currentThread();
                mic.acquireUninterruptibly();
                // A read after the stop adds no audio.
                if (!MainFun.JKBIsRecoding()) return 0;
                // The i + 1 bound skips an odd trailing byte. sample carries on across reads, so
                // the tone has no jump between frames.
                for (int i = off; i + 1 < off + len; i += 2, sample++) {
                    // Amplitude 8000 out of 32767. RecordPlayTest expects a peak above 4000 after
                    // coding.
                    short s = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 44100));
                    // Little-endian 16-bit: low byte first.
                    b[i] = (byte) s;
                    b[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        return view;
    }

    /**
     * A main-thread post of an earlier test that Robolectric dropped with the looper's queue leaves EventBus's
     * main-thread poster waiting for it, and nothing posted from another thread arrives any more: begin with a new bus.
     */
    public static void freshEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the static field null, EventBus.getDefault() builds a new bus on its next call.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Collects the engine's EventBus messages (posted from its worker threads). */
    public static class Events {
        public final List<Object> got = new CopyOnWriteArrayList<Object>();

        public void onEvent(StopEvent e) {
            got.add(e);
        }

        public void onEvent(CommonMsg e) {
            got.add(e);
        }
    }

    public static void waitFor(BooleanSupplier cond) {
        // Fails after 20 s, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the microphone deliver n more frames and waits until the recorder has counted them. */
    public static void feed(int n) {
        // The target counts from the current position, so frames already counted cannot satisfy
        // it.
        int target = MainFun.jkbRecoder.getpos() + n;
        mic.release(n);
        waitFor(() -> MainFun.jkbRecoder.getpos() >= target);
    }

    /** Stops recording and waits until it has stopped. */
    public static void stop() {
        MainFun.stop();
        awaitStopped();
    }

    /** After a stop: waits until the recorder thread has ended and every recorded frame of every segment is encoded. */
    public static void awaitStopped() {
        // One permit wakes a recorder blocked in a read, so it can see the stop and end.
        mic.release();
        waitFor(() -> recorder == null || !recorder.isAlive());
        // Any permit left here would feed the next recording.
        mic.drainPermits();
        waitFor(() -> {
            for (EcwSwt swt : MainFun.ecwbean.data.swts) {
                // Encoding runs behind the recorder: the segment is ready only when its chunks
                // decode to 2048 bytes per frame.
                if (decodedBytes(swt) != swt.data.frames * 2048) return false;
            }
            return true;
        });
    }

    /** PCM bytes that the segment's stored AAC chunks decode to. */
    public static int decodedBytes(EcwSwt swt) {
        ByteArrayInputStream in = new ByteArrayInputStream(swt.enbyteout.toByteArray());
        int n = 0;
        try {
            while (in.available() > 0) {
                // Each chunk is stored as an int length followed by that many bytes.
                byte[] chunk = new byte[BaseData.readIntValue(in)];
                in.read(chunk);
                n += MainFun.doDecoder(chunk).length;
            }
        } catch (Exception e) {
            // -1 never equals frames * 2048, so awaitStopped keeps waiting on a part-written
            // chunk.
            return -1;
        }
        return n;
    }

    /** A drag with the given tool, as MainView hands touches to the engine. */
    public static void drag(int tool, float x0, float y0, float x1, float y1) {
        MainData.tooltype = tool;
        MainFun.mousedown(x0, y0);
        // One move to the midpoint, so every drag passes through three points.
        MainFun.mousemove((x0 + x1) / 2, (y0 + y1) / 2);
        MainFun.mousemove(x1, y1);
        MainFun.mouseup(x1, y1);
    }

    /** One pass of MainView's drawing thread in edit mode (it also lays out the items for hit tests). */
    public static void drawScreen() {
        MainFun.checkUpdate();
        Canvas canvas = new Canvas(Bitmap.createBitmap(MainView.screenWidth, MainView.screenHeight, Bitmap.Config.ARGB_8888));
        MainFun.drawBack(canvas, 0, 0);
        MainFun.drawFront(canvas, 0, 0);
    }

    /** The picture at time t, drawn as playback and the MP4 export draw it. */
    public static Bitmap render(int t) {
        // Switches to playback to draw at t, then back to record mode so the next test step acts
        // on the editor.
        MainFun.JKBSetPlayerMode();
        MainFun.jkbPlayer.setprepos(0);
        MainFun.jkbPlayer.setpos(t);
        MainFun.isNeedRedraw = true;
        MainFun.checkUpdate();
        Bitmap bmp = Bitmap.createBitmap(MainFun.ecwbean.data.width, MainFun.ecwbean.data.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        MainFun.drawBackToCavas(canvas, 1);
        MainFun.drawFrontTocanvs(canvas, 1);
        MainFun.JKBSetRecodeMode();
        return bmp;
    }

    /** A speaker on the player: counts each 2048-byte frame written into frames, then waits for a permit of gate. Remove it when done. */
    public static ShadowAudioTrack.OnAudioDataWrittenListener speaker(Semaphore gate, AtomicInteger frames) {
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            frames.addAndGet(data.length / 2048);
            // Blocks the player's audio thread after counting, so the test decides how far
            // playback gets.
            gate.acquireUninterruptibly();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        return listener;
    }
}
