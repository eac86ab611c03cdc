/*
 * Renders the loaded ecx recording into an MP4 file in DCIM/ecxvideo, on a background thread.
 * doConvertToMP4 resets the static decoding state, switches the player mode and hands Mp4Muxer a
 * FrameDataProvider. Each pull from the provider decodes stored data through readPackFrame and
 * readFrame, moves the player to the decoded position, redraws it into a bitmap and pairs that
 * image with one packFrame of PCM bytes. All these methods share the static buffers and positions,
 * so reset must run before the provider's init, and only one conversion may run at a time.
 * Afterwards the player positions and mode are restored and the file goes to the media scanner.
 */
package com.lanravo.ecxlib.Mp4Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.base.BaseData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

public class EcxToMP4
{
    /**
     * Guard flag, set while a conversion thread runs and cleared in its finally block; a second
     * request that finds it set returns without reporting any progress.
     */
    public static boolean isconvertiong = false;
    /**
     * Bytes of PCM paired with each video frame; at the 25 fps passed to Mp4Muxer that is 3528 ×
     * 25 = 88200 bytes per second of video.
     */
    private final static int packageSize = 3528;
    /**
     * The synchronized modifier only covers starting the thread; the isconvertiong check inside
     * the thread, made and set under the class lock, is what blocks a second conversion.
     */
    public static synchronized void doConvertToMP4( final Activity context,
                                       final  ProcessCallBack callBack){
       new Thread(new Runnable() {
           @Override
           public void run() {
                   synchronized (EcxToMP4.class) {
                       if (isconvertiong)return;
                       isconvertiong=true;
                   }
                   if(callBack!=null){
                       callBack.runpecent(0);
                   }

                   // Player positions are saved because rendering moves pos frame by frame, and
                   // the finally block puts them back.
                   int prepos = MainFun.jkbPlayer.prepos;
                   int pos = MainFun.jkbPlayer.pos;
                   // Dimensions are rounded down to a multiple of 4, e.g. a width of 1082 becomes
                   // 1080 and a width under 4 becomes 0.
                   int width = MainFun.ecwbean.data.width/4*4;
                   int height = MainFun.ecwbean.data.height/4*4;
                   try{
                       reset();
                       MainFun.JKBSetPlayerMode();
                       // Makes the first frame draw the background into backcanvas; later frames
                       // redraw it only when MainFun sets the flag again.
                       MainFun.isNeedRedraw=true;
                       FrameDataProvider wrt = new FrameDataProvider() {
                           Bitmap bitmap;
                           Canvas canvas;
                           Bitmap backImage;
                           Canvas backcanvas;
                           DataFrame frame;
                           int totalframe;
                           @Override
                           public void init() {
                               // backImage caches the background and is copied into bitmap for
                               // every frame before the foreground is drawn on top.
                               bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                               canvas = new Canvas(bitmap);
                               backImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                               backcanvas = new Canvas(backImage);
                               // The DataFrame keeps references to bitmap and packFrame, so the
                               // same object serves every frame; reset allocates packFrame, so it
                               // must run before init.
                               frame=new DataFrame(bitmap,packFrame);
                               totalframe=MainFun.getTotalFrames();
                           }

                           @Override
                           public DataFrame  getNextDataFrame() {

                               // Audio is read before drawing so that EcxToMP4.pos, advanced by
                               // readFrame, is the position the picture is drawn at.
                               byte[] bytes = readPackFrame();
                               MainFun.jkbPlayer.pos=EcxToMP4.pos;
                               if(callBack!=null){
                                   // Progress stays below 10000 (done) until the file is written,
                                   // e.g. frame 250 of 1000 gives 2499; this divides by zero if the
                                   // total frame count is 0.
                                   callBack.runpecent(EcxToMP4.pos*9999/totalframe);
                               }
                               MainFun.checkUpdate();
                               if(MainFun.isNeedRedraw){
                                   MainFun.drawBackToCavas(backcanvas,1);
                               }
                               canvas.drawBitmap(backImage,0,0,null);
                               MainFun.drawFrontTocanvs(canvas,1);
                               // Drawing is still done when the data has run out; null then tells
                               // Mp4Muxer to end both streams, and the partly filled last
                               // packFrame is dropped.
                               if(bytes!=null){
                                   return frame;
                               }
                               return null;
                           }
                       };
                       wrt.init();
                           String RootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/ecxvideo";
                           File RootFile = new File(RootPath);
                           if (!RootFile.exists())
                               RootFile.mkdir();
                       String name = MainFun.ecwbean.data.name;
                           if(name==null||name.length()<1) name="视频";
                       // Seconds since the epoch are appended, so repeated conversions of the same
                       // recording get distinct file names.
                       name=name+System.currentTimeMillis()/1000;

                       String savePath = RootPath+"/"+name+".mp4";

                       // Blocks until both encoders have drained and the muxer is closed; video is
                       // 25 frames per second at 800000 bits per second.
                       new Mp4Muxer().startConver(wrt,savePath,width,height,25,800000);

                       MediaScannerConnection.scanFile(context, new String[]{savePath}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                           @Override
                           public void onScanCompleted(String path, Uri uri) {
                                  Log.d("VideoScan", "saveVideoToAlbum: "+path+" "+uri);
                           }
                       });

                           if(callBack!=null){
                               callBack.runpecent(10000);
                           }
                       }catch (Exception e){
                           // -1 reports failure; the media scan and the 10000 report are skipped.
                           if(callBack!=null){
                               callBack.runpecent(-1);
                           }
                           e.printStackTrace();
                       }
                   finally {
                       // Runs on success and failure alike and puts the player back where it was
                       // before the conversion.
                       isconvertiong=false;
                       MainFun.jkbPlayer.prepos=prepos;
                       MainFun.jkbPlayer.pos=pos;
                       MainFun.JKBSetRecodeMode();

                   }


           }
       }).start();



    }
    /**
     * Restarts decoding at the first swt; tmppos equal to tmpsave.length marks the carry-over
     * buffer empty, so the first readPackFrame call pulls a fresh frame.
     */
    private static void reset(){
        readBuffer = new byte[200000];
        readbufferpos=0;
        readbufferend=0;
        curswtidx=0;
        datain=null;
        pos=0;

        framedata = new  byte[2048];
        tmpsave = new  byte[2048];
        tmppos = tmpsave.length;
        packFrame = new  byte[packageSize];
    }
    /**
     * Decoded bytes of the current chunk, valid from readbufferpos up to readbufferend; a chunk
     * that decodes to more than 200000 bytes makes the copy throw, and the catch then skips the
     * rest of that swt.
     */
    private static  byte[] readBuffer;
    private static int readbufferpos=0;
    private static int readbufferend=0;
    private static int curswtidx = 0;
    private static ByteArrayInputStream datain=null;
    /**
     * Position given to the player: set to a swt's start when that swt is opened, then raised by
     * one for each 2048-byte frame.
     */
    private static int pos=0;
    private static  byte[] framedata;

    /**
     * Returns the next 2048 decoded bytes in framedata, the same array each call. At most one
     * encoded chunk is decoded per call, and its decoded bytes overwrite readBuffer from index 0.
     */
    private static  byte[] readFrame(){
        if((readbufferend-readbufferpos)<framedata.length){
            // When the current stream has 4 bytes or fewer left (no whole chunk), the next swt is
            // opened and pos jumps to its start.
            if((datain==null)||(datain.available()<=4)) {
                if(curswtidx>=MainFun.ecwbean.data.swts.size()){
                    return null;
                }else {
                    EcwSwt ecwSwt = MainFun.ecwbean.data.swts.get(curswtidx);
                    datain = new ByteArrayInputStream(ecwSwt.enbyteout.toByteArray());
                    pos = ecwSwt.data.start;
                    curswtidx++;
                    }
                }

            if((datain!=null)&&(datain.available()>4)){
                try {
                    // Each chunk in a swt stream is a 4-byte length followed by that many encoded
                    // bytes; a length outside 1 to 999999 ends this stream, so the next call opens
                    // the following swt.
                    int curdladatalen = BaseData.readIntValue(datain);
                    if((curdladatalen>0)&&(curdladatalen<1000000)){
                        byte[]  curdladata = new byte[curdladatalen];
                        datain.read(curdladata);
                        byte[] doDecoder = MainFun.doDecoder(curdladata);
                        readbufferpos=0;
                        readbufferend=doDecoder.length;
                        System.arraycopy(doDecoder,0,readBuffer,0,doDecoder.length);
                    }else datain=null;
                } catch (Exception e) {
                    e.printStackTrace();
                    datain=null;
                }
            }
        }
        if((readbufferend-readbufferpos)>=framedata.length){
            System.arraycopy(readBuffer,readbufferpos,framedata,0,framedata.length);
            readbufferpos=readbufferpos+framedata.length;
            pos++;
        }else {// not enough decoded data for a full frame
            // Short data in mid-recording yields a zeroed frame without advancing pos; a short
            // buffer ends the stream only after every swt has been opened.
            if(curswtidx>=MainFun.ecwbean.data.swts.size()){
                return null;
            }else{
                Arrays.fill(framedata, (byte) 0);
            }
        }
        return framedata;

    }


    private static  byte[] tmpsave;
    private static int tmppos;
    private static  byte[] packFrame;
    // Fills packFrame from consecutive frames; returns null once no more data is left.
    private static byte[] readPackFrame(){
        // tmpsave carries the unread tail of the last 2048-byte frame from one call to the next.
        // With 3528-byte packs, the first pack takes 2048 + 1480 bytes, and the second takes the
        // 568 left over, a whole frame and 912 more.
        for (int i = 0; i < packFrame.length; ) {
            int wantsize = 0;
            final int tmpleft = tmpsave.length - tmppos;
            if(tmpleft<1){
                byte[] readFrame = readFrame();
                // Running out partway through a pack abandons the bytes already copied into it.
                if(readFrame==null){
                    return null;
                }else{
                    System.arraycopy(readFrame,0,tmpsave,0,tmpsave.length);
                    tmppos=0;
                }
                continue;
            }
            wantsize=packFrame.length-i;
            if(wantsize>tmpleft){
                System.arraycopy(tmpsave,tmppos,packFrame,i,tmpleft);
                i=i+tmpleft;
                tmppos=tmpsave.length;
                continue;
            }else {
                // Reached only just after a fresh frame was loaded with tmppos 0, because a pack
                // is larger than a frame and every earlier copy empties tmpsave, so wantsize is
                // also the new read position.
                System.arraycopy(tmpsave,tmppos,packFrame,i,wantsize);
                tmppos=wantsize;
                break;
            }
        }
        return packFrame;
    }
}
