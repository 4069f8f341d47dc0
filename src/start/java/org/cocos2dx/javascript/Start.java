package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: Robolectric as the Android host launches AppActivity, the passport and pay
 * stand-in server listens where the manifest points (AppTestBase does both, as for the tests),
 * WeChat and QQ count as installed, and the game's JS part is played from the file named by
 * -Dplay: one call a line, "callCommonPlatform", "callCommonPlatformRet" or
 * "callCommonPlatformRetString" and its JSON, "tap" and the id name of a view on the dialog
 * shown, or "wakeup", QQ or WX, and an open id, which hands AppActivity the intent that platform's
 * app would. It prints each return value, each result that reaches JS, each
 * toast and what the stand-ins log, in order.
 */
public class Start extends AppTestBase {
	private static final List<String> SHOWN = Arrays.asList("JSAdapter", "U9Server", "YSDK", "ChannelStatistics");
	private int logsSeen = 0;
	private int toastsSeen = 0;

	@Test
	public void play() throws Exception {
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] call = line.trim().split("\\s+", 2);
			if (call[0].isEmpty() || call[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			String arg = call.length > 1 ? call[1] : "";
			switch (call[0]) {
				case "callCommonPlatform":
					ChannelSDK.callCommonPlatform(arg);
					break;
				case "callCommonPlatformRet":
					System.out.println("  return " + ChannelSDK.callCommonPlatformRet(arg));
					break;
				case "callCommonPlatformRetString":
					System.out.println("  return " + ChannelSDK.callCommonPlatformRetString(arg));
					break;
				case "tap":
					tap(arg);
					break;
				case "wakeup":
					String[] account = arg.split("\\s+");
					wakeUp(account[0], account[1]);
					break;
				default:
					System.out.println("  unknown call " + call[0]);
			}
			printUntilQuiet();
		}
	}

	/** Runs the UI thread and prints what happens until nothing has for half a second. */
	private void printUntilQuiet() throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 10 && i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = printNew() ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	private boolean printNew() {
		boolean any = false;
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++, any = true) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			if (SHOWN.contains(item.tag)) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		return any;
	}
}
