package com.bellatro.tcrm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bellatro.tcrm.frame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start for a person to watch (README): boots the app from its manifest against the local server, walks
 * the first start of a new user (introduction, 免费试用, registration, the main screen's tabs), prints each screen's
 * texts and saves a screenshot under target/screens/.
 * Run with -Dtest=Launch; surefire's default pattern does not pick it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private int shot;

	@Test
	public void start() throws Exception {
		// Driver starts the local server and gives the app its address as the setting crm.server before the app starts.
		System.out.println("local server: " + Driver.address() + " (-Dcrm.server=" + System.getProperty("crm.server") + ")");
		Activity welcome = show(Driver.launch());
		Driver.pass(1300);
		Activity intro = show(Driver.next(welcome));
		Driver.click(intro, R.id.freeUse);
		Activity tryout = show(Driver.next(intro));
		String phone = Driver.newPhone();
		Driver.type(tryout, R.id.phone_number, phone);
		Driver.type(tryout, R.id.et_password, Driver.PASSWORD);
		Driver.click(tryout, R.id.tryout_btn);
		Activity regist = show(Driver.awaitNext(tryout));
		Driver.type(regist, R.id.et_verification, Driver.server().lastVerifyCode(phone));
		Driver.type(regist, R.id.et_name, "张三");
		Driver.type(regist, R.id.et_company, "测试公司");
		show(regist);
		System.out.println("trial account " + phone + " / " + Driver.PASSWORD);
		Driver.click(regist, R.id.tryout_regist_btn);
		MainActivity main = (MainActivity) show(Driver.awaitNext(regist));
		Driver.waitFor(() -> true);
		int[] tabs = { R.id.main_tab_biz, R.id.main_tab_customer, R.id.main_tab_office, R.id.main_tab_me, R.id.main_tab_home };
		for (int tab : tabs) {
			Driver.click(main, tab);
			Driver.pass(500);
			show(main);
		}
	}

	private <T extends Activity> T show(T screen) throws Exception {
		Driver.pass(100);
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getName());
		System.out.println("   " + Driver.texts(root));
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(Driver.screens(), String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screenshot " + file);
		}
		return screen;
	}
}
