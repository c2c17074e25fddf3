/*
 * Lists contract attachments with a type icon, name, date and size for each row, and lets the user
 * either download a file to external storage or open a copy that is already saved. getView chooses
 * a listener for each row by checking whether the local file exists. It stores the Attachment and
 * the row holder as tags on the operate view so the listeners can find them. A download runs on a
 * background thread that streams into the file given by getLocalFile and sends progress to the
 * shared handler, which fills the row's bar; the switch to viewing is posted to the same handler
 * at the end. An Attachment's download state goes from 0 (idle) to 1 (downloading) to 2 (saved),
 * and back to 0 if the download fails.
 */
package com.bellatro.tcrm.schedule.contract.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.MobclickAgentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;

public class AttachAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so changes made to it appear once the adapter is
     * refreshed.
     */
    private List<Attachment> docs;
    private Context ctx;
    private JTHttpProxy proxy;
    /**
     * A single listener instance serves every download row and finds its row through the tags of
     * the clicked view.
     */
    private DownLoadListener downloadListener;
    /**
     * Holds the bytes received so far, as written by the handler from each progress message, and
     * is reset to 0 when a download completes; this one field is shared by all rows.
     */
    private int add = 0;
    String[][] MIME_MapTable = {
            //{后缀名，MIME类型}
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".mp4", "video/mp4"},
            {".pdf", "application/pdf"},
            {".ppt", "application/vnd.ms-powerpoint"},
    };

    public AttachAdapter(Context context, List<Attachment> documents) {
        super();
        this.docs = documents;
        this.ctx = context;
        proxy = new JTHttpProxy(ctx);
        downloadListener = new DownLoadListener();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the adapter,
     * which must have a Looper. Progress messages and the posted completion runnables both run
     * there in the order they were sent. In each message, arg1 is the total size, arg2 is the
     * bytes received and obj is the row's bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int max = msg.arg1;
            int current = msg.arg2;
            ProgressBar bar = (ProgressBar) msg.obj;
            add = current;
            bar.setMax(100);
            // The percentage is computed in long so the product cannot overflow int; for example,
            // 512 bytes of 2048 gives 512 * 100 / 2048 = 25.
            int progressSize = (int) ((long) add * 100 / max);
            bar.setProgress(progressSize);
            // Once the count reaches the total, the bar is hidden and the shared count is reset
            // for the next download.
            if (add >= max) {
                bar.setVisibility(View.GONE);
                add = 0;
            }

        }

    };

    /**
     * Starts a download for the row whose operate view was clicked; that view must carry the
     * Attachment as its plain tag and the row's ViewHolder under R.id.tag_data, as getView sets
     * them.
     */
    class DownLoadListener implements View.OnClickListener {
        TextView operate;
        ProgressBar bar;

        @Override
        public void onClick(View v) {

            MobclickAgentUtils.onEvent(ctx, "View", "查看");

            final Attachment doc = (Attachment) v.getTag();
            ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_data);
            // A state of 1 means a download is already running for this attachment, so a repeated
            // tap is ignored; the state is set on the UI thread before the worker starts, so every
            // later tap sees it.
            if (doc.getDownloadSate() == 1) {
                return;
            }
            doc.setDownloadSate(1);
            // The views are captured now because the worker thread and the posted runnables use
            // them after this method returns.
            final ProgressBar bar = viewHolder.bar;
            final TextView operate = viewHolder.operate;
            final String path = doc.getFileUrl();
            bar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    URL url;
                    InputStream in = null;
                    OutputStream out = null;
                    File file = null;
                    try {
                        // The attachment's stored URL is a path that is appended to the base URL
                        // from BaseProxy.
                        url = new URL(BaseProxy.BASE_WORD_URL + path);
                        URLConnection con = url.openConnection();
                        in = con.getInputStream();
                        // Throws IOException for a name that resolves outside the download folder,
                        // and the catch below then treats it like any other failed download.
                        file = getLocalFile(doc.getFileName(), doc.getDocType());
                        out = new FileOutputStream(file);
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] bts = new byte[1024];
                        int len = 0;
                        int received = 0;
                        while (-1 != (len = in.read(bts))) {
                            out.write(bts, 0, len);
                            received += len;
                            // A fresh Message per chunk, since a sent Message cannot be reused.
                            // arg1 carries the total size and arg2 the bytes written so far.
                            Message msg = new Message();
                            msg.arg1 = (int) doc.getFileSize();
                            msg.arg2 = received;
                            msg.obj = bar;
                            handler.sendMessage(msg);
                        }

                        // Posted after the last progress message, so it runs only after the bar
                        // has been updated; it turns the row into a view button and marks the
                        // attachment as saved with state 2.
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
                        // The partial file is removed so that getView will not mistake it for a
                        // finished download, and resetting the state to 0 lets the user try again.
                        if (file != null) {
                            file.delete();
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                bar.setVisibility(View.GONE);
                                doc.setDownloadSate(0);
                            }
                        });
                    } finally {
                        // The streams are closed whether or not the copy succeeded, output first
                        // and then input.
                        try {
                            if (out != null)
                                out.close();
                            if (in != null)
                                in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();

        }

    }

    /**
     * Opens a saved attachment with ACTION_VIEW, reading only the Attachment from the clicked
     * view's plain tag. It does nothing if no path can be built, and shows a toast if starting the
     * viewer fails.
     */
    View.OnClickListener listenerSee = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MobclickAgentUtils.onEvent(ctx, "Download", "下载");

            Attachment document = (Attachment) v.getTag();
            File file;
            try {
                file = getLocalFile(document.getFileName(), document.getDocType());
            } catch (IOException e) {
                return;
            }
            try {
                Intent intent = new Intent();
                // NEW_TASK is required because ctx may be a non-Activity context, from which
                // starting an activity needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = getMIMEType(file);
                intent.setDataAndType(Uri.fromFile(file), type);
                ctx.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(ctx, "无法打开此文件", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Caches a row's child views in the row's tag so that recycled rows can skip findViewById.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView date;
        public TextView size;
        public TextView operate;
        public ProgressBar bar;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_document, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.doc_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.doc_title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.doc_date);
            viewHolder.size = (TextView) convertView.findViewById(R.id.doc_size);
            viewHolder.operate = (TextView) convertView.findViewById(R.id.doc_operate);
            viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.document_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Attachment document = getItem(position);
        String title = document.getFileName();
        String suffix = document.getDocType();

        // The icon is chosen by a case-insensitive suffix match, so DOC and doc behave the same,
        // and anything unmatched gets the unknown icon; getDocType must not be null here.
        if (suffix.equalsIgnoreCase("PPT")) {
            viewHolder.icon.setImageResource(R.drawable.ppt);
        } else if (suffix.equalsIgnoreCase("docx") || suffix.equalsIgnoreCase("doc")) {
            viewHolder.icon.setImageResource(R.drawable.word);
        } else if (suffix.equalsIgnoreCase("pdf")) {
            viewHolder.icon.setImageResource(R.drawable.pdf);
        } else if (suffix.equalsIgnoreCase("mp4")) {
            viewHolder.icon.setImageResource(R.drawable.mp4);
        } else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
            viewHolder.icon.setImageResource(R.drawable.xls);
        } else {
            viewHolder.icon.setImageResource(R.drawable.unknow);
        }
        viewHolder.title.setText(title);
        viewHolder.date.setText(DateUtil.formatToMillDate(document.getCreateTime()));
        // The size is shown in the largest unit that stays below 1024, with up to two decimals.
        // For example, 1536 bytes gives 1536 / 1024 = 1, which is below 1024, so it shows 1.5KB.
        // And 5242880 bytes gives 5120 KB, which is not below 1024, so it moves on to 5 MB and
        // shows 5MB.
        int size = (int) document.getFileSize();
        DecimalFormat df = new DecimalFormat("#0.##");
        if (size / 1024 < 1024) {
            double temp = size / 1024.0;
            viewHolder.size.setText(df.format(temp) + "KB");
        } else if (size / 1024 / 1024 < 1024) {
            double temp = size / 1024.0 / 1024.0;
            viewHolder.size.setText(df.format(temp) + "MB");
        } else {
            double temp = size / 1024.0 / 1024.0 / 1024.0;
            viewHolder.size.setText(df.format(temp) + "GB");
        }

        // A local copy can only be checked for or offered when external storage is mounted;
        // otherwise a toast is shown and the operate view keeps its earlier label, listener and
        // tags.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = null;
            // Builds the same path as getLocalFile (the name, plus a dot and the type when the
            // type is not empty), so both agree on where a download is saved.
            if (TextUtils.isEmpty(document.getDocType())) {
                file = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/MyDocument/File/" + title);
            } else {
                file = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/MyDocument/File/" + title + "." + document.getDocType());
            }

            // The download thread opens a FileOutputStream, which does not create folders, so the
            // folder is created here.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing local file that is not still downloading means the row offers viewing
            // instead of downloading.
            if (file.exists() && document.getDownloadSate() != 1) {
                viewHolder.operate.setText("查看");
                document.setDownloadSate(2);
                viewHolder.operate.setOnClickListener(listenerSee);
                viewHolder.bar.setVisibility(View.GONE);
                viewHolder.operate.setTag(document);
            } else {
                viewHolder.operate.setText("下载");
                viewHolder.operate.setOnClickListener(downloadListener);
                // A row that is redrawn while its download is running keeps its bar visible.
                if (document.getDownloadSate() == 1) {
                    viewHolder.bar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bar.setVisibility(View.GONE);
                }
                // DownLoadListener needs both tags: the holder to reach the bar, and the
                // Attachment to find the file.
                viewHolder.operate.setTag(R.id.tag_data, viewHolder);
                viewHolder.operate.setTag(document);
            }

        } else {
            Toast.makeText(ctx, "请先安装sd卡", Toast.LENGTH_LONG).show();
        }

        return convertView;

    }

    /**
     * Resolves the target file inside MyDocument/File on external storage, adding a dot and the
     * type unless the type is empty. It throws IOException for any name whose canonical path
     * leaves that folder, such as one containing ../.
     */
    private File getLocalFile(String name, String docType) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MyDocument/File/");
        File file = TextUtils.isEmpty(docType) ? new File(dir, name) : new File(dir, name + "." + docType);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     */
    private String getMIMEType(File file) {

        String type = "*/*";
        String fName = file.getName();
        //获取后缀名前的分隔符"."在fName中的位置。
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
    /* 获取文件的后缀名*/
        String end = fName.substring(dotIndex,
                fName.length()).toLowerCase();
        if (end == "") return type;
//在MIME和文件类型的匹配表中找到对应的MIME类型。
        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (end.equals(MIME_MapTable[i][0]))
                type = MIME_MapTable[i][1];
        }
        return type;
    }


}
