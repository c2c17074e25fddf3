/*
 * Drives the work-share screens end to end under Robolectric, against the server that Driver
 * registers accounts on. The first test posts a share with a picture, comments on it, replies to a
 * teammate's comment after a pull, and opens the teammate's own shares. The second test checks the
 * toast shown when the server session ends before a picture is added. The private helpers feed a
 * generated PNG back as the gallery result, wait for a text under a view, and address list rows
 * past the header views.
 */
package com.bellatro.tcrm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bellatro.tcrm.Driver;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.scenes.WorkShareInfo;
import com.bellatro.tcrm.schedule.ui.EditWorkShareActivity;
import com.bellatro.tcrm.schedule.ui.OtherWorkShareActivity;
import com.bellatro.tcrm.schedule.ui.WorkShareActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WorkShareTest {

	@Test
	public void postWithPictureThenCommentReplyAndOpenAMembersShares() throws Exception {
		String phone = Driver.registerOnServer();
		String other = Driver.newPhone();
		// The second member's uid is kept so the extra sent when that member's name is tapped can
		// be compared with it.
		String otherUid = Driver.server().addMember(phone, other, "李四", Driver.PASSWORD);
		Activity main = Driver.startLoggedIn(phone, phone);
		WorkShareActivity shares = Driver.officeTile(main, 0);

		// Write a share with a picture from the gallery.
		Driver.click(shares, R.id.header_right_view);
		EditWorkShareActivity edit = Driver.next(shares);
		Driver.type(edit, R.id.ed_share_content, "今天签了大单");
		addGalleryPicture(edit);
		GridView pictures = (GridView) edit.findViewById(R.id.share_pic_gv);
		// Saving is held back until the picture grid has exactly one item, so the post is made
		// only after the picked picture has reached the editor.
		Driver.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
		Driver.click(edit, R.id.header_right_view);
		Driver.waitFor(edit::isFinishing);
		// giveResult delivers the finished editor's result to the list screen, as the framework
		// would when the user returns to it.
		Driver.giveResult(shares, edit);

		ListView list = ((PullToRefreshListView) shares.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		see(list, "今天签了大单");
		// A ListView with headers counts the header positions first, so the first share sits at
		// adapter position getHeaderViewsCount(); with one header that is position 1.
		WorkShareInfo mine = (WorkShareInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertTrue(mine.picUrl, !mine.picUrl.isEmpty());
		assertTrue(row(list, 0).findViewById(R.id.imgContent).isShown());

		// Comment on it.
		row(list, 0).findViewById(R.id.btComment).performClick();
		send("恭喜");
		see(list, "张三: 恭喜");

		// A teammate answers and shares too; after a pull the reply goes to the teammate's comment.
		Driver.postAs(phone, other, "workshare/comment/save", "{\"commentContent\":\"谢谢\",\"workShareId\":\"" + mine.id + "\"}");
		Driver.postAs(phone, other, "workshare/save", "{\"content\":\"李四的分享\"}");
		Driver.pull(shares.findViewById(R.id.pull_refresh_list));
		see(list, "李四: 谢谢");
		// After the pull, the teammate's new share takes row 0, so the share written earlier, with
		// its comments, is now row 1.
		View thanks = find(row(list, 1), "李四: 谢谢");
		thanks.performClick();
		send("不客气");
		see(list, "张三回复李四: 不客气");

		// The teammate's name opens the teammate's shares only.
		row(list, 0).findViewById(R.id.txName).performClick();
		OtherWorkShareActivity others = Driver.next(shares);
		// extra_id carries the uid of the member whose name was tapped.
		assertEquals(otherUid, others.getIntent().getStringExtra("extra_id"));
		ListView theirs = ((PullToRefreshListView) others.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		see(theirs, "李四的分享");
		assertTrue(!Driver.texts(theirs).contains("今天签了大单"));
	}

	/** With no upload token from the server (the session there has ended), the picture is reported as not uploaded. */
	@Test
	public void aPictureWithoutAnUploadTokenIsReportedAsNotUploaded() throws Exception {
		Activity main = Driver.startLoggedIn();
		WorkShareActivity shares = Driver.officeTile(main, 0);
		Driver.click(shares, R.id.header_right_view);
		EditWorkShareActivity edit = Driver.next(shares);
		// The session is ended on the server while the editor stays open, so the next upload asks
		// for a token the server no longer grants.
		Driver.api("user/logout", "{}");
		addGalleryPicture(edit);
		Driver.waitFor(() -> "图片上传失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** Adds a picture from the gallery to the share being written. */
	private static void addGalleryPicture(EditWorkShareActivity edit) throws Exception {
		Driver.click(edit, R.id.share_add_pic_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_by_gallery).performClick();
		// Robolectric records the gallery intent instead of launching it; receiveResult below
		// answers that same intent as if a picture had been chosen.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("share", ".png");
		// A blank 40×30 RGB image is enough to make a real PNG file for the app to read.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static void see(View screen, String text) {
		try {
			// The catch relies on Driver.waitFor signalling a timeout with AssertionError; the
			// error is rethrown with every text on screen so a failure shows what was there
			// instead.
			Driver.waitFor(() -> Driver.texts(screen).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(text + " not in " + Driver.texts(screen));
		}
	}

	private static View row(ListView list, int i) {
		// getChildAt counts only laid-out children, so i matches the adapter position only while
		// the list is scrolled to the top.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	private static void send(String text) {
		// The latest dialog is the comment box opened by the click just before send is called.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.input_comment)).setText(text);
		box.findViewById(R.id.btn_send).performClick();
	}

	private static View find(View root, String text) {
		// The search is depth first in child order and needs an exact text match. The first match
		// wins, and null is returned when nothing matches.
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
