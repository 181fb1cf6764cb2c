/*
 * Starts the app in Robolectric the way a home-screen launcher would. It resolves the package's
 * MAIN/LAUNCHER activity, creates it and runs the main looper for two seconds. It then builds
 * whichever activity the first one started and runs two more seconds. Logs go to standard output
 * so the run can be followed.
 */
package com.soldedor.tmld3d.htc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 应用的启动入口（不是测试）：在 Robolectric 中代替手机桌面启动应用，并把应用日志打印到标准输出。
 * 运行：mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// Sends every Log call made by the app to standard output.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		// 桌面启动器：找到 ACTION_MAIN + CATEGORY_LAUNCHER 的 Activity 并启动
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		// setup runs create, start and resume in order, as a real launch does.
		Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		// 闪屏结束，进入闪屏启动的 Activity
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Null here means the launcher activity started nothing within the two seconds.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
