/*
 * Adapts training documents to the work-document list. Each one is copied into a new DocumentInfo
 * before the parent adapter receives them, so all display, download and viewing behaviour comes
 * from DocumentAdapter.
 */
package com.bellatro.tcrm.me.adapter;

import android.content.Context;

import com.bellatro.tcrm.me.scenes.DocumentInfo;
import com.bellatro.tcrm.me.scenes.TraindocInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训文档列表：每个培训文档作为一个文档行，下载、查看与工作文档相同
 */
public class TraindocAdapter extends DocumentAdapter {

	public TraindocAdapter(Context context, List<TraindocInfo> traindocs) {
		super(context, toDocuments(traindocs));
	}

	private static List<DocumentInfo> toDocuments(List<TraindocInfo> traindocs) {
		List<DocumentInfo> documents = new ArrayList<DocumentInfo>();
		// The copy is made once, in order, at construction. Later changes to the traindocs list do
		// not reach the adapter.
		for (TraindocInfo traindoc : traindocs) {
			DocumentInfo document = new DocumentInfo();
			document.id = traindoc.id;
			document.createTime = traindoc.createTime;
			document.setDocName(traindoc.getDocName());
			document.setDocSize(traindoc.getDocSize());
			document.setDocType(traindoc.getDocType());
			document.setDocUrl(traindoc.getDocUrl());
			// 2 为文档（1 为文件夹）
			document.setType(2);
			documents.add(document);
		}
		return documents;
	}
}
