/*
 * Lists attachments, each with an icon chosen by document type and one action button that either
 * downloads the file or opens it. Each file lives in a fixed folder on external storage, named by
 * its id and file name. getAttachmentFile returns null for any name that would resolve outside
 * that folder. Each Attachment carries a download state that the code sets to 1 while downloading,
 * 2 once the file is on disk and 0 after a failure. getView reads that state to pick the button
 * text, the listener and the progress bar. DownLoadListener copies the file on a background thread
 * and reports to handler, which updates the bar; at the end the row switches to view mode.
 * listenerSee opens a file with a MIME type looked up from its extension.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.schedule.contract.model.Attachment;
import com.bellatro.tcrm.utils.MobclickAgentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

	private Context ctx;
	private List<Attachment> docs;
	private JTHttpProxy proxy;
	/**
	 * One instance is shared by every row. It reads the attachment and the holder from the clicked
	 * button's tags.
	 */
	private DownLoadListener downloadListener;
	/**
	 * Bytes received so far, taken from the latest progress message, which carries the running
	 * count of its own download. It is reset to 0 once it reaches the total.
	 */
	private int add = 0;
	
	public AttachmentAdapter(Context ctx, List<Attachment> docs){
		this.docs = docs;
		this.ctx = ctx;
		proxy = new JTHttpProxy(ctx);
		downloadListener = new DownLoadListener();
	}
	
	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Attachment getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(ctx);
			view = inflater.inflate(R.layout.item_attachment, null);
			holder.icon = (ImageView)view.findViewById(R.id.doc_icon);
			holder.title = (TextView)view.findViewById(R.id.doc_title);
			holder.operate = (TextView)view.findViewById(R.id.doc_operate);
			holder.bar = (ProgressBar)view.findViewById(R.id.document_bar);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		Attachment documentInfo = getItem(position);

		String title = documentInfo.getFileName();
		String docType = documentInfo.getDocType();
		// Types compare case-insensitively, so "pdf" and "PDF" both get the PDF icon. Anything not
		// listed gets the generic icon.
		if(docType.equalsIgnoreCase("PPT")){
			holder.icon.setImageResource(R.drawable.ppt);
		}else if(docType.equalsIgnoreCase("docx") || docType.equalsIgnoreCase("doc")){
			
			holder.icon.setImageResource(R.drawable.word);
		}
		else if(docType.equalsIgnoreCase("pdf")){
			
			holder.icon.setImageResource(R.drawable.pdf);
		}else if(docType.equalsIgnoreCase("mp4")){
			holder.icon.setImageResource(R.drawable.mp4);
		}else if(docType.equalsIgnoreCase("xls") || docType.equalsIgnoreCase("xlsx")){
			holder.icon.setImageResource(R.drawable.xls);
		}else{
			holder.icon.setImageResource(R.drawable.unknow);
		}
		holder.title.setText(title);
		// When external storage is not mounted, the button keeps whatever the recycled row last
		// bound, and a toast appears on each bind.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = getAttachmentFile(documentInfo);
			// Creates the folder on first display so a later download can open its output file
			// there.
			if(file != null && !file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			// A file that exists while the state is 1 is a partial download, so the row still
			// shows the download button with its bar visible. A finished file marks the attachment
			// as 2.
			if(file != null && file.exists() && documentInfo.getDownloadSate() != 1){
				holder.operate.setText("查看");
				documentInfo.setDownloadSate(2);
				holder.operate.setOnClickListener(listenerSee);
				holder.bar.setVisibility(View.GONE);
				holder.operate.setTag(documentInfo);
			}else{
				holder.operate.setText("下载");
				holder.operate.setOnClickListener(downloadListener);
				if(documentInfo.getDownloadSate() == 1){
					holder.bar.setVisibility(View.VISIBLE);
				}else{
					holder.bar.setVisibility(View.GONE);
				}
				// The holder goes under tag_data and the attachment under the plain tag.
				// DownLoadListener reads both.
				holder.operate.setTag(R.id.tag_data, holder);
				holder.operate.setTag(documentInfo);
			}
		}else{
			Toast.makeText(ctx, "请先安装sd卡", Toast.LENGTH_LONG).show();
		}
		return view;
	}
	
	class DownLoadListener implements View.OnClickListener {
		ProgressBar bar;
		TextView operate;
		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(ctx, "View", "查看");
			final Attachment doc = (Attachment) v.getTag();
			final ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_data);
			// A second tap during a download returns here, so it does not start another thread for
			// the same attachment.
			if (doc.getDownloadSate() == 1) {
				return;
			}
			// The state is set to 1 before the thread starts, so a getView during the download
			// keeps the bar visible.
			doc.setDownloadSate(1);
			final ProgressBar bar = holder.bar;
			final TextView operate = holder.operate;
			
			final String path = doc.getFileUrl();
			bar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					OutputStream os = null;
					
					InputStream is = null;
					try {
						// The stored file URL is a path appended to the shared base address.
						URL url = new URL(BaseProxy.BASE_WORD_URL + path);

						URLConnection con = url.openConnection();

						is = con.getInputStream();

						byte[] buff = new byte[1024];

						// A null file becomes an IOException, so the catch block below resets the
						// state and hides the bar.
						File file = getAttachmentFile(doc);
						if (file == null) {
							throw new IOException("Invalid attachment file name: " + doc.getFileName());
						}

						os = new FileOutputStream(file);

						int len = 0;
						int received = 0;

						while ((len = is.read(buff)) != -1) {
							os.write(buff, 0, len);
							received += len;
							Message msg = new Message();
							// arg1 is the declared file size cast to int, and arg2 is the bytes
							// received so far in this download. For example, 512 of 2048 bytes shows 25.
							msg.arg1 = (int)doc.getFileSize();
							msg.arg2 = received;
							msg.obj = bar;
							handler.sendMessage(msg);
						}
						// Posted after the last chunk message, so the switch to view mode runs on
						// the handler's thread after all progress updates.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								operate.setText("查看");
								operate.setOnClickListener(listenerSee);
								bar.setVisibility(View.GONE);
								doc.setDownloadSate(2);
								operate.setTag(doc);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Deletes the partial file so getView does not later treat it as a
						// finished download.
						File partial = getAttachmentFile(doc);
						if (partial != null) {
							partial.delete();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								bar.setVisibility(View.GONE);
								// State 0 lets the next tap start a new download.
								doc.setDownloadSate(0);
							}
						});
					} finally {
						try {

							if (os != null)

								os.close();

							if (is != null)

								is.close();

						} catch (IOException e) {

							e.printStackTrace();

						}
					}
				}

			}).start();
		}

	}
	private class ViewHolder{
		public ImageView icon;
		public TextView title;
		public TextView operate;
		public ProgressBar bar;
	}
	
	/**
	 * Created without a looper argument, so it runs on the thread that builds the adapter.
	 * Messages and posts from the download thread are handled there in the order they were sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total = msg.arg1;
			int len = msg.arg2;
			ProgressBar pb = (ProgressBar)msg.obj;
			AttachmentAdapter.this.add = len;
			pb.setMax(100);
			// Multiplying in long keeps large files exact, since 30,000,000 bytes times 100 is
			// beyond the int range. A declared size of 0 or less skips the progress update.
			if (total > 0) {
				pb.setProgress((int)(add*100L/total));
			}
			
			// When the declared size is 0, the first chunk already meets it, so the bar is hidden
			// at once.
			if (add >= total) {
	            pb.setVisibility(View.GONE);
				add = 0;
			}
		}
	};
	
	/**
	 * Keys are lowercase extensions with the dot, the same form that getMIMEType extracts.
	 */
	String[][] MIME_MapTable={
			//{后缀名，    MIME类型}
			{".doc",      "application/msword"},
			{".docx",     "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{".xls",      "application/vnd.ms-excel"},
			{".xlsx",      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{".mp4",      "video/mp4"},
			{".pdf",      "application/pdf"},
			{".ppt",      "application/vnd.ms-powerpoint"}
		};
	
	View.OnClickListener listenerSee = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(ctx, "Download", "下载");
			Attachment document = (Attachment) v.getTag();
			
			File file = getAttachmentFile(document);
			if (file == null) {
				return;
			}
			
			try {
	            Intent intent = new Intent();
	            // The context may not be an Activity, and starting an activity from such a context
	            // needs a new task.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setAction(android.content.Intent.ACTION_VIEW);
	     
	            String type = getMIMEType(file);
	            intent.setDataAndType(Uri.fromFile(file), type);
	     
	            ctx.startActivity(intent);
	        } catch (Exception e) {
	            // Any failure here ends in this toast, for example when no installed app handles
	            // the type.
	            Toast.makeText(ctx, "无法打开此文件", Toast.LENGTH_SHORT).show();
	        }
		}
    };
    
    private File getAttachmentFile(Attachment doc) {
		// The name is the id, an underscore and the file name, so attachments with the same name
		// but different ids get different files.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MyDocument/File/WorkDailyAttachment");
		File file = new File(dir, doc.getId() + "_" + doc.getFileName());
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			// Compares canonical paths, so a name whose "../" climbs out of the folder gives null.
			// An IOException also gives null.
			if (file.getCanonicalPath().startsWith(dirPath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

    private String getMIMEType(File file) { 
		String type="*/*"; 
		String fName = file.getName();
		//获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if(dotIndex < 0){
	      return type;
		}
		/* 获取文件的后缀名*/
		String end=fName.substring(dotIndex,fName.length()).toLowerCase(); 
		if(end=="")return type;
		//在MIME和文件类型的匹配表中找到对应的MIME类型。
		for(int i=0;i<MIME_MapTable.length;i++){
			if(end.equals(MIME_MapTable[i][0])) 
				type = MIME_MapTable[i][1];
		} 
		return type;
	}
}
