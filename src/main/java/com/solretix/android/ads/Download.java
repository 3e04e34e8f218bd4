/*
 * Downloads a file on a background thread into a winAds folder on external storage, then starts
 * the package installer on it. The constructor takes the file name from the last URL segment and
 * creates the folder. doInBackground calls download, which streams the body to the file and
 * publishes percentages; these reach updateProgress and appear in the hosting Activity's title.
 * onPreExecute posts a "downloading" notification. onPostExecute branches on whether download
 * returned non-null: it swaps in a "done" notification, calls the listener and installs, or else
 * cancels the notification and shows a toast. The context must be an Activity, and a listener must
 * be set before a successful finish.
 */
package com.solretix.android.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The raw AsyncTask type makes params, progress and result plain Object; the overrides below cast
 * them to String[] and Integer[].
 */
public class Download extends AsyncTask{
	private Context context;
	private File targetFile ;
	private String fileName;
	NotificationManager notificationManager = null;
	Notification notification = null;
	private OnDownloadListener listener;
	private String title;

	
	public Download(Context context,String url,String title) {
		super();
		this.context = context;
		this.fileName=url.substring(url.lastIndexOf('/') + 1,url.length());
		targetFile=createTargetFile(fileName);
		this.title=title;
	}

	private File createTargetFile(String fileName) {
		// The folder is created here if absent, so the target file's parent exists before download
		// writes to it.
		String saveSDCardPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/winAds";
		File saveSDCard=new File(saveSDCardPath);
		if (!saveSDCard.exists()) { 
			saveSDCard.mkdirs();
         }
		return new File(saveSDCard,fileName);
	}

	/**
	 * Every call posts under id 0, so it replaces any earlier notification from this class;
	 * typeStr becomes the action of the intent fired when the notification is tapped.
	 */
	public void showNotification(int drawable,String desLong,String typeStr) {    
	     notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
	     //8.0起通知要有渠道
	     Notification.Builder builder = new Notification.Builder(context);
	     // From API 26 a notification must belong to a channel, so a low-importance "ads" channel
	     // is created and the builder is rebuilt on it.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	 notificationManager.createNotificationChannel(new NotificationChannel("ads", "下载", NotificationManager.IMPORTANCE_LOW));
	    	 builder = new Notification.Builder(context, "ads");
	     }
	     Intent intent = new Intent();
	     intent.setAction(typeStr);
	     //定义下拉通知栏时要展现的内容信息  
	     PendingIntent contentIntent=PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);   
	     //定义通知栏展现的内容信息  
	     notification=builder.setSmallIcon(drawable).setTicker(desLong).setWhen(System.currentTimeMillis())
	    		 .setContentTitle(title).setContentText(desLong).setContentIntent(contentIntent).build();
	     //用notificationManager的notify方法通知用户生成标题栏消息通知  
	     notificationManager.notify(0, notification);   
	 }
	
	/**
	 * 下载根据URL资源，并返回 下载情况
	 * @param params 下载地址
	 * @return 成功时返回"dowloadsucess"，否则返回null
	 */
	protected Object download(String... params) {
		Logger.d("devtag123", params[0]);
		//完成真实的下载任务,返回下载结果  
		InputStream is=null; 
		try {
			String strUrl = params[0];
			URL url = null;
			long totalSize = 0;
			// With a proxy, HttpURLConnection is used with the X-Online-Host header; otherwise
			// Apache HttpClient is used. Both set a 5000 ms socket read timeout.
			String[] wapUrl = ConnectType.getWapUrl(context, strUrl);
			if (wapUrl != null) {
				url = new URL(wapUrl[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("X-Online-Host", wapUrl[1]);
				connection.setReadTimeout(5000);
				// Content length is -1 when the server sends none; progress is then never
				// published.
				totalSize = connection.getContentLength();
				is = connection.getInputStream();
			} else {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
				HttpGet getRequest = new HttpGet(strUrl);
				HttpResponse getResponse = client.execute(getRequest);
				HttpEntity getEntity = getResponse.getEntity();
				totalSize = getEntity.getContentLength();
				is = getEntity.getContent();
			}
			if (is != null) {
				// An earlier file of the same name is removed so the new download replaces it.
				if(targetFile.exists()){
					targetFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(targetFile);
				try {
				byte[] buf = new byte[128];
				int ch = -1;
				int count=0;
				while((ch = is.read(buf)) != -1) {
					fos.write(buf,0,ch);
					count+=ch;
					if(totalSize>0){
						// The float division avoids integer truncation: 5000 of 20000 bytes gives
						// (5000/20000.0)*100 = 25. The explicit Integer[] is what lets
						// onProgressUpdate cast back.
						publishProgress(new Integer[]{(int) ((count / (float) totalSize) * 100)});
					}
				}
				} finally {
				// Both streams are closed even when a read fails; the exception then reaches the
				// catch and null is returned.
				fos.close();
				is.close();
				}
				// onPostExecute only tests this value for non-null; the file's contents are not
				// checked.
				return "dowloadsucess";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reached only when no input stream was obtained.
		return null;
		
	}
	
	//接收到消息处理过程中UI线程调用  
	protected void updateProgress(Integer... values) {
		// context is cast to Activity, so starting this task from a non-Activity context fails
		// here.
		super.onProgressUpdate(values);
		((Activity) context).setTitle("下载了  " + values[0]+"%");
	}
	
	//线程启动时的UI状态，当前在UI线程  
	@Override
	protected void onPreExecute(){
		super.onPreExecute(); 
		showNotification(android.R.drawable.stat_sys_download, "正在下载", "");
	}
	
	public void installApk(){
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://"+targetFile.getAbsolutePath()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	//任务完成后结果处理，当前在UI线程  
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Logger.i("PageTask", "onPostExecute()  "+Thread.currentThread().getId()+"result== "+result);
		// listener is dereferenced unguarded in the success branch; notification id 0 is cancelled
		// and a "done" one posted with action "completed" before installing.
		if (result!=null) {
			listener.downloadCompleted();
			notificationManager.cancel(0);
			showNotification(android.R.drawable.stat_sys_download_done, "下载完成", "completed");
			((Activity) context).setTitle("");
			installApk();
		}else{
			notificationManager.cancel(0);
			((Activity) context).setTitle("");
			Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// This cast holds because download always publishes a real Integer[] array.
		updateProgress((Integer[])values);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// This cast requires the array passed to execute to be a String[] itself.
		return download((String[])params);
	}
	
	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}
}
