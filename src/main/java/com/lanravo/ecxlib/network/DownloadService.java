/*
 * Runs one download per intent on the IntentService worker thread. It reads url, dest and a
 * ResultReceiver from the intent, then copies the response body to dest in 4096-byte chunks. Each
 * chunk is reported as an UPDATE_PROGRESS bundle with finish 0. Once the streams are closed, a
 * final bundle with progress 100 and finish 1 follows, while any IOException yields result code -1
 * instead.
 */
package com.lanravo.ecxlib.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 类名称：DownloadService 
 * 项目描述： 下载服务（使用intentService解决线程问题！）
 */
public class DownloadService extends IntentService {

	/**
	 * Result code for both progress and completion; the receiver in DownloadManager treats every
	 * other code as failure.
	 */
	public static final int UPDATE_PROGRESS = 8344;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String urlToDownload = intent.getStringExtra("url");
		String dest = intent.getStringExtra("dest");
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		InputStream input = null;
		OutputStream output = null;
		try {
		    URL url = new URL(urlToDownload);
		    URLConnection connection = url.openConnection();
		    // Sends the cookie string returned by WebCommonData with the request.
		    connection.setRequestProperty("Cookie", WebCommonData.getCookieStr());
		    connection.connect();
		    // this will be useful so that you can show a typical 0-100%progress bar
		    int fileLength = connection.getContentLength();

		    // download the file
		    input = new BufferedInputStream(connection.getInputStream());
		    output = new FileOutputStream(dest);

		    byte data[] = new byte[4096];
		    long total = 0;
		    int count=-1;
		    while ((count = input.read(data)) != -1) {
		        // total is a long, so total * 100 cannot overflow an int: 2048 bytes of an
		        // 8192-byte file gives 25. When the length is unknown (-1), progress stays 0.
		        total += count;
		        // publishing the progress....
		        //更新进度
		        Bundle resultData = new Bundle();
		        // the length is -1 when the server does not send it
		        resultData.putInt("progress" ,fileLength > 0 ? (int) (total * 100 / fileLength) : 0);
		        resultData.putLong("fileLength" ,(long) fileLength);
		        resultData.putLong("total" ,total);
		        resultData.putInt("finish", 0);
		        receiver.send(UPDATE_PROGRESS, resultData);
		        output.write(data, 0, count);
		    }
		    output.flush();
		    output.close();
		    input.close();
		} catch (IOException e) {
		    e.printStackTrace();
		    // A malformed URL also lands here, since MalformedURLException is an IOException; the
		    // finally block still closes the streams.
		    receiver.send(-1, new Bundle());
		    return;
		} finally {
		    try {
		        if (output != null) output.close();
		        if (input != null) input.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}

		Bundle resultData = new Bundle();
		resultData.putInt("progress" ,100);
		resultData.putInt("finish", 1);
		receiver.send(UPDATE_PROGRESS, resultData);
	}
}
