/*
 * Lists folders and documents in two row layouts, and for each document lets the user either
 * download it to external storage or open the stored copy. getView picks a layout from the item
 * type. For document rows it checks whether the file already exists under MyDocument/File, then
 * binds either the view button to listenerSee or the download button to the shared
 * DownLoadListener. A download runs on a background thread and reports progress and its result to
 * the handler, which updates that row's bar and button. Download state is kept on each
 * DocumentInfo, so rows rebound while scrolling can restore their progress bar.
 */
package com.bellatro.tcrm.me.adapter;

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
import com.bellatro.tcrm.me.scenes.DocumentInfo;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;

public class DocumentAdapter extends BaseAdapter {
    private List<DocumentInfo> docs;
    private Context ctx;
    private JTHttpProxy proxy;

    DownLoadListener downloadListener;
    private int add = 0;
    /**
     * Set by the adapter's owner and attached to every folder row; that row's tag_data tag then
     * holds the folder's DocumentInfo.
     */
    public View.OnClickListener docFolderClick;

    public DocumentAdapter(Context context, List<DocumentInfo> documents) {
        docs = documents;
        ctx = context;
        proxy = new JTHttpProxy(ctx);
        downloadListener = new DownLoadListener();
    }

    /**
     * Replaces the list by reference and redraws. getCount and getItem read the list directly, so
     * it must not be null.
     */
    public void setData(List<DocumentInfo> documents) {
        docs = documents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return docs.size();
    }

    @Override
    public DocumentInfo getItem(int position) {
        return docs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType( int position ) {
    	DocumentInfo docInfo = getItem( position );
        // Item type 1 maps to view type 0 (folder) and type 2 to view type 1 (document).
        // getViewTypeCount reports 2, so these are the only values the list recycles by.
        return docInfo.getType() - 1;
    }

    /**
     * Two view types keep each recycled view matched to its layout, so a folder row is never
     * rebound as a document row whose holder lacks icon, size and bar.
     */
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	int type = getItemViewType( position );
        ViewHolder viewHolder;
        // A new view gets a holder filled only with the fields its layout has. Folder holders
        // leave icon, size, operate and bar null, which is why the code below touches them only
        // for type 1.
        if (view == null) {
            viewHolder = new ViewHolder();
            switch ( type ) {
	        	case 0:
	        		view = View.inflate(ctx, R.layout.item_doc_folder, null);
	        		viewHolder.title = (TextView) view.findViewById(R.id.folder_title);
	                viewHolder.date = (TextView) view.findViewById(R.id.folder_date);
	        		break;
	        	case 1:
	        		view = LayoutInflater.from(ctx).inflate(R.layout.item_document, null);
	                viewHolder.icon = (ImageView) view.findViewById(R.id.doc_icon);
	                viewHolder.title = (TextView) view.findViewById(R.id.doc_title);
	                viewHolder.date = (TextView) view.findViewById(R.id.doc_date);
	                viewHolder.size = (TextView) view.findViewById(R.id.doc_size);
	                viewHolder.operate = (TextView) view.findViewById(R.id.doc_operate);
	                viewHolder.bar = (ProgressBar) view.findViewById(R.id.document_bar);
	        		break;
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        DocumentInfo documentInfo = getItem(position);
        String title = documentInfo.getDocName();
        viewHolder.title.setText(title);

        viewHolder.date.setText(DateUtil.formatToMillDate(documentInfo.createTime));
        switch ( type ) {
	    	case 0:
	    		// The folder's record rides on the row itself, so docFolderClick can read it from
	    		// the clicked view.
	    		view.setTag( R.id.tag_data, documentInfo);
	    		view.setOnClickListener( docFolderClick );
	    		break;
	    	case 1:
		        // Takes everything after the last dot and compares it case-insensitively, so
		        // "report.PDF" gives "PDF" and the pdf icon. A title without a dot yields the
		        // whole title, which normally falls through to the unknown icon.
		        String files = title.substring(title.lastIndexOf(".") + 1);
		        if (files.equalsIgnoreCase("PPT")) {
		            viewHolder.icon.setImageResource(R.drawable.ppt);
		        } else if (files.equalsIgnoreCase("docx")
		                || files.equalsIgnoreCase("doc")) {
		            viewHolder.icon.setImageResource(R.drawable.word);
		        } else if (files.equalsIgnoreCase("pdf")) {
		            viewHolder.icon.setImageResource(R.drawable.pdf);
		        } else if (files.equalsIgnoreCase("mp4")) {
		            viewHolder.icon.setImageResource(R.drawable.mp4);
		        } else if (files.equalsIgnoreCase("xls")
		                || files.equalsIgnoreCase("xlsx")) {
		            viewHolder.icon.setImageResource(R.drawable.xls);
		        } else {
		            viewHolder.icon.setImageResource(R.drawable.unknow);
		        }

		        int fileSize = documentInfo.getDocSize();
		        DecimalFormat decimalFormat = new DecimalFormat("#0.##");
		        // Integer division picks the unit and double division shows up to two decimals.
		        // For 2048000 bytes, 2000 KB is not under 1024, so the MB branch shows 2048000 /
		        // 1048576 as "1.95MB".
		        if ((fileSize / 1024) < 1024) {
		            double size = ((double) documentInfo.getDocSize() / 1024);
		            viewHolder.size.setText(decimalFormat.format(size) + "KB");
		        } else if ((fileSize / 1024 / 1024) < 1024) {
		            double size = ((double) documentInfo.getDocSize() / 1024 / 1024);
		            viewHolder.size.setText(decimalFormat.format(size) + "MB");
		        } else {
		            double size = ((double) documentInfo.getDocSize() / 1024 / 1024 / 1024);
		            viewHolder.size.setText(decimalFormat.format(size) + "GB");
		        }

		        // Whether the file exists under MyDocument/File decides the button. An existing
		        // file counts as downloaded and opens with listenerSee; otherwise the row offers a
		        // download.
		        if (Environment.getExternalStorageState().equals(
		                Environment.MEDIA_MOUNTED)) {
		            File file = new File(Environment.getExternalStorageDirectory()
		                    .getPath() + "/MyDocument/File/" + title);
		            // Creates the folder ahead of any download, because the download writes
		            // straight into it.
		            if(!file.getParentFile().exists()){
		            	file.getParentFile().mkdirs();
		            }
		            if (file.exists()) {
		                viewHolder.operate.setText("查看");
		                // Marks the record finished even if the file came from an earlier session,
		                // since only the file's presence is checked.
		                documentInfo.setDownloadSate(DocumentInfo.DOWNLOADEND);
		                viewHolder.operate.setOnClickListener(listenerSee);
		                viewHolder.bar.setVisibility(View.GONE);
		                viewHolder.operate.setTag(documentInfo);
		            } else {
		            	viewHolder.operate.setText("下载");
		                // The download button carries two tags: tag_data holds this row's holder
		                // for the bar and button, and the plain tag set below holds the document.
		                viewHolder.operate.setTag( R.id.tag_data, viewHolder);
		                viewHolder.operate.setOnClickListener(downloadListener);

		                // Shows the bar again for a row that scrolled away and back mid-download,
		                // since the state lives on the document and not on the view.
		                if(documentInfo.getDownloadSate() == DocumentInfo.DOWNLOADING){
		                    viewHolder.bar.setVisibility(View.VISIBLE);
		                } else {
		                    viewHolder.bar.setVisibility(View.GONE);
		                }
		                viewHolder.operate.setTag(documentInfo);
		            }

		        } else {
		            Toast.makeText(ctx, "请先安装sd卡", Toast.LENGTH_LONG).show();
		        }
		    	break;
        }

        return view;
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView date;
        public TextView size;
        public TextView operate;
        public ProgressBar bar;
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * adapter. The download thread sends its progress here instead of touching views itself.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            int size = msg.arg1;
            int len = msg.arg2;
            ProgressBar pro = (ProgressBar) msg.obj;
            // arg2 carries the bytes this download has received so far, so the bar shows the share
            // received; for a 4096-byte document, 2048 bytes give progress 50. The bar hides once
            // the count reaches size.
            pro.setMax(100);
            pro.setProgress((int) ((long) len * 100 / size));
            if(len >= size){
                pro.setVisibility(View.GONE);
            }
        };
    };

    /**
     * One instance serves every document row. Each click keeps its own row's button and bar
     * for the runnables posted when the download ends.
     */
    class DownLoadListener implements View.OnClickListener {
        TextView operate;
        ProgressBar bar;

        @Override
        public void onClick(View v) {
        	MobclickAgentUtils.onEvent(ctx, "Download" , "下载");
            final DocumentInfo doc = (DocumentInfo) v.getTag();
            doc.setDownloadSate(DocumentInfo.DOWNLOADING);
            ViewHolder viewHolder = (ViewHolder) v.getTag( R.id.tag_data );
            // Copied into finals so the posted runnables update the row that was clicked, even if
            // the shared listener is clicked again for another row.
            final ProgressBar bar = viewHolder.bar;
            final TextView operate = viewHolder.operate;
            bar.setVisibility(View.VISIBLE);

            final String path = doc.getDocUrl();

            new Thread(new Runnable() {
                public void run() {
                    InputStream input = null;
                    OutputStream output = null;
                    File target = null;
                    try {
                        // The document URL is relative and is appended to the shared base.
                        URL url = new URL(BaseProxy.BASE_WORD_URL + path);
                        URLConnection connection = url.openConnection();
                        input = connection.getInputStream();
                        // The target is resolved only after the stream opens, so a failed
                        // connection leaves no file to delete.
                        target = getDownloadFile(doc.getDocName());
                        output = new FileOutputStream(target);
                        byte b[] = new byte[1024];
                        int len = 0;
                        int total = 0;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                            total = total + len;
                            // Sends one message per chunk of up to 1024 bytes. arg1 is the size
                            // recorded for the document, not a length reported by the server.
                            Message msg = new Message();
                            msg.arg1 = doc.getDocSize();
                            msg.arg2 = total;
                            msg.obj = bar;
                            handler.sendMessage(msg);
                        }
                        // Runs only after read returns -1, so the row switches to the view button
                        // once the whole stream is written.
                        handler.post(new Runnable() {
                            public void run() {
                                operate.setText("查看");
                                operate.setOnClickListener(listenerSee);
                                bar.setVisibility(View.GONE);
                                doc.setDownloadSate(DocumentInfo.DOWNLOADEND);
                                operate.setTag(doc);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // getView would take a partial file for a finished download, so it is
                        // removed before the row is reset to downloadable.
                        if (target != null) {
                            target.delete();
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                ToastUtil.makeText(ctx, "下载失败");
                                doc.setDownloadSate(DocumentInfo.NOTDOWNLOAD);
                                operate.setText("下载");
                                bar.setVisibility(View.GONE);
                                operate.setTag(doc);
                            }
                        });
                    } finally {
                        // Closes the file before the network stream. Both are null-checked because
                        // either step may fail before its stream is opened.
                        try {
                            if (output != null) {
                                output.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }
    }

    View.OnClickListener listenerSee = new View.OnClickListener() {
        public void onClick(View v) {
        	MobclickAgentUtils.onEvent(ctx, "View" , "查看");
            // Rebuilds the path from the document name in the same folder that getView and
            // getDownloadFile use.
            DocumentInfo document = (DocumentInfo) v.getTag();
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/MyDocument/File/"+document.getDocName());
            try {
                Intent intent = new Intent();
                // NEW_TASK lets the adapter's context start the viewer even when it is not an
                // activity. If no app handles the type, startActivity throws and the toast below
                // is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.makeText(ctx, "无法打开该文件");
            }

        }
    };

    /**
     * Pairs of a lowercase, dot-prefixed extension and its MIME type, searched by getMIMEType.
     */
    String[][] MIME_MapTable = {
            { ".doc", "application/msword" },
            { ".docx",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
            { ".xls", "application/vnd.ms-excel" },
            { ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
            { ".mp4", "video/mp4" }, { ".pdf", "application/pdf" },
            { ".ppt", "application/vnd.ms-powerpoint" } };

    /**
     * Resolves the name against MyDocument/File and rejects any name whose canonical path leaves
     * that folder. "../x.pdf" resolves to the parent and throws, which the download thread handles
     * as a failed download.
     */
    private File getDownloadFile(String docName) throws IOException {
        File baseDir = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/MyDocument/File/");
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/MyDocument/File/" + docName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid document name: " + docName);
        }
        return file;
    }

    private String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (end == "")
            return type;
        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (end.equals(MIME_MapTable[i][0]))
                type = MIME_MapTable[i][1];
        }
        return type;
    }
}
