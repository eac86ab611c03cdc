/*
 * Robolectric tests of the local file grid that MyInfoActivity shows in its first fragment. setUp
 * resets the shared OlderFlowTests fixtures and fills the work folder with fourteen ecx files,
 * each with a PNG thumbnail and modification times one minute apart. It also registers the test on
 * the default EventBus, so open requests are collected in opened. open() starts the activity with
 * show type 1 and keeps the fragment's view. select() taps cells through the grid's adapter. The
 * tests check the recent and all counts, newest-first order, deletion of file and thumbnail, and
 * upload to the test server.
 */
package com.lanravo.drawapp;

import static com.lanravo.drawapp.OlderFlowTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravo.drawapp.fragment.ItemListComponet;
import com.lanravo.ecxlib.adapter.GridAdapter;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.eventbus.OpenFileEvent;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.network.response.UrlFilelistResponse;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The local file grid of the personal centre: recent/all, open, delete, upload. */
@RunWith(RobolectricTestRunner.class)
public class ItemListComponetTest {
    /**
     * This EventBus finds subscriber methods by the name onEvent, so each OpenFileEvent posted
     * while the test is registered is added here.
     */
    final List<OpenFileEvent> opened = new ArrayList<>();
    ActivityController<MyInfoActivity> controller;
    MyInfoActivity act;
    View view;

    public void onEvent(OpenFileEvent e) {
        opened.add(e);
    }

    @Before
    public void setUp() throws Exception {
        OlderFlowTests.reset();
        File dir = new File(MainFun.getWKPath());
        // The folder is emptied first so only the files made below are listed. listFiles returns
        // null for a missing directory, so getWKPath must name an existing one.
        for (File f : dir.listFiles()) f.delete();
        // Names run 讲评01 to 讲评14. Modification times grow with i, so 讲评14 is the newest.
        for (int i = 1; i <= 14; i++) {
            File f = new File(dir, String.format("讲评%02d.ecx", i));
            Files.write(f.toPath(), ("ecx file " + i).getBytes());
            f.setLastModified(1600000000000L + i * 60000L);
            // Each thumbnail is written at the path WebCommonData derives from its file. The
            // delete test checks that this path goes too.
            Files.write(new File(WebCommonData.getImagePath(f.getPath())).toPath(), OlderFlowTests.png());
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // tearDown uses controller, so every test must call open().
        controller.pause().stop().destroy();
    }

    void open() {
        // The show type is set on the class before the activity is built.
        MyInfoActivity.setShowtype(1);
        controller = Robolectric.buildActivity(MyInfoActivity.class).setup();
        act = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the first attached fragment is the ItemListComponet.
        view = ((ItemListComponet) act.getSupportFragmentManager().getFragments().get(0)).getView();
    }

    GridAdapter grid() {
        return (GridAdapter) ((GridView) view.findViewById(R.id.gridview)).getAdapter();
    }

    /** Taps the grid cell of item i, as the user selects a file. */
    ItemInfo select(int i) {
        // A cell is built from the adapter and clicked directly, so the cell's own click handling
        // does the selecting. Tapping the same cell again deselects it.
        grid().getView(i, null, (GridView) view.findViewById(R.id.gridview)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ItemInfo) grid().getItem(i);
    }

    @Test
    public void recentAndAllTabsAndOpen() {
        open();
        // The recent tab shows 12 of the 14 files, newest first.
        assertEquals(12, grid().getCount());
        assertEquals("讲评14", ((ItemInfo) grid().getItem(0)).name);
        view.findViewById(R.id.show_all).performClick();
        assertEquals(14, grid().getCount());
        view.findViewById(R.id.show_recent).performClick();
        assertEquals(12, grid().getCount());

        View ops = view.findViewById(R.id.opbtngroup);
        assertEquals(View.GONE, ops.getVisibility());
        // In newest-first order, index 2 is 讲评12.
        ItemInfo item = select(2);
        assertEquals(View.VISIBLE, ops.getVisibility());
        view.findViewById(R.id.dlg_info_open).performClick();
        assertEquals(1, opened.size());
        assertEquals(item.path, opened.get(0).item.path);
        // Opening a file posts the event and finishes the personal centre.
        assertTrue(act.isFinishing());
    }

    @Test
    public void deleteRemovesFileAndThumbnail() {
        open();
        ItemInfo item = select(0);
        select(1);
        // After this, only cell 0 (讲评14) is still selected, which is what the dialog message check
        // confirms.
        select(1);    // a second tap deselects
        view.findViewById(R.id.dlg_info_del).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dlg.findViewById(R.id.custom_dlg_message)).getText().toString().contains("讲评14"));
        dlg.findViewById(R.id.custom_dlg_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(item.path).exists());
        assertFalse(new File(WebCommonData.getImagePath(item.path)).exists());
        // 13 files remain on disk, and the grid's newest is now 讲评13.
        assertEquals(13, WebCommonData.getLocalFiles(act).size());
        assertEquals("讲评13", ((ItemInfo) grid().getItem(0)).name);
    }

    @Test
    public void uploadSendsTheSelectedFileUnderItsName() throws Exception {
        // Logging in first gives the upload a session on the test server.
        OlderFlowTests.login();
        // The name of the document being edited is set so the last check can show that uploading
        // another file leaves it untouched.
        MainFun.filename = "正在编辑的讲评";
        open();
        ItemInfo item = select(3);
        view.findViewById(R.id.dlg_info_upload).performClick();
        TextView info = view.findViewById(R.id.view_myinfo_tv);
        assertEquals("正在准备上传文件......", info.getText().toString());
        // The wait ends either when the info line hides or when the failure text shows. The next
        // assert tells the two apart.
        await(() -> info.getVisibility() == View.GONE || info.getText().toString().equals("上传失败！"));
        assertEquals(View.GONE, info.getVisibility());

        UrlFilelistResponse[] cloud = {null};
        WebCommonData.loadUrlFilelist("ecx", r -> cloud[0] = (UrlFilelistResponse) r);
        await(() -> cloud[0] != null);
        // Cell 3 in recent order is 讲评11, and the cloud list holds exactly that one file under
        // that name.
        assertEquals(1, cloud[0].data.list.size());
        assertEquals("讲评11", cloud[0].data.list.get(0).name);
        assertEquals("正在编辑的讲评", MainFun.filename);
    }
}
