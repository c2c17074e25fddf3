/*
 * Robolectric test of the team document screen. A folder and a PDF inside it are stored on the
 * server, and the PDF's bytes are served as a file. The test opens the folder, downloads the PDF
 * to external storage and checks its bytes. It then opens the PDF through a view intent and uses
 * the breadcrumb to return to the root.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	/** The team's documents: open a folder, download a file in it, open the file; the breadcrumb leads back. */
	@Test
	public void openFolderDownloadAndOpen() throws Exception {
		// The download writes to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = Driver.registerOnServer();
		byte[] pdf = "%PDF-1.4 报价".getBytes("UTF-8");
		Driver.server().putFile("workdoc/quote.pdf", pdf);
		// Type 1 makes d1 a folder; the file below has type 2 and names d1 as its folderId.
		Driver.postAs(phone, phone, "workdoc/save", "{\"id\":\"d1\",\"docName\":\"产品资料\",\"docType\":\"-\",\"type\":1}");
		Driver.postAs(phone, phone, "workdoc/save", "{\"id\":\"d2\",\"folderId\":\"d1\",\"docName\":\"报价单.pdf\",\"docType\":\"pdf\",\"type\":2,"
				+ "\"docUrl\":\"workdoc/quote.pdf\",\"docSize\":" + pdf.length + "}");
		Activity main = Driver.startLoggedIn(phone, phone);
		Activity docs = Driver.officeTile(main, 3);
		ListView list = (ListView) docs.findViewById(R.id.my_document_list);
		// Tapping the folder row replaces the list with its contents.
		assertTrue(Driver.row(list, "产品资料").performClick());
		View file = Driver.row(list, "报价单.pdf");
		// The PDF's bytes are 9 for the ASCII prefix and 6 for two UTF-8 characters, so 15 bytes,
		// and 15 / 1024 ≈ 0.0146 shows as 0.01KB.
		assertTrue(Driver.texts(file).toString(), Driver.texts(file).containsAll(java.util.Arrays.asList("0.01KB", "下载")));
		assertTrue(file.findViewById(R.id.doc_operate).performClick());
		// The row is looked up again each pass, since the list may rebuild its views when the
		// state changes.
		Driver.waitFor(() -> Driver.texts(Driver.row(list, "报价单.pdf")).contains("查看"));
		// The local copy keeps the document's display name, not the server file name.
		File local = new File(Environment.getExternalStorageDirectory(), "MyDocument/File/报价单.pdf");
		assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
		assertTrue(Driver.row(list, "报价单.pdf").findViewById(R.id.doc_operate).performClick());
		Intent open = shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());

		android.widget.AdapterView<?> crumbs = (android.widget.AdapterView<?>) docs.findViewById(R.id.doc_item_hlv);
		assertEquals("[全部, 产品资料]", Driver.texts(crumbs).toString());
		// The first crumb stands for the root, and finding the folder row again shows the list
		// went back.
		assertTrue(crumbs.getChildAt(0).performClick());
		Driver.row(list, "产品资料");
	}
}
