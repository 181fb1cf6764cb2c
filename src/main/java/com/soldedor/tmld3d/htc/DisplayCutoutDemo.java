/*
 * Puts an activity's window into full-screen mode with content laid into the short-edge display
 * cutout on Android 9 and later. The window flag and cutout mode must be set before
 * setContentView, and the decor view's system UI flags must be applied after it. The status bar
 * height lets callers offset content that now sits under the bar.
 */
package com.soldedor.tmld3d.htc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Android 9.0 刘海屏适配：全屏并使用刘海区域
 */
@TargetApi(Build.VERSION_CODES.P)
public class DisplayCutoutDemo {
	private Activity mActivity;

	public DisplayCutoutDemo(Activity activity) {
		mActivity = activity;
	}

	// 全屏，允许内容使用刘海区域（短边），在setContentView之前调用
	public void openFullScreenModel() {
		Window window = mActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		window.setAttributes(lp);
	}

	// 内容布局延伸到状态栏和刘海下，在setContentView之后调用
	public void controlView() {
		View decorView = mActivity.getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	// 状态栏高度（像素）
	public int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
		// 0 instead of throwing.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
