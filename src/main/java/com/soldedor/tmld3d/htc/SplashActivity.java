/*
 * Shows the SDK splash on a white background, then starts MainActivity and finishes itself so Back
 * does not return to the splash.
 */
package com.soldedor.tmld3d.htc;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
 
	// 闪屏背景色
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	// 闪屏结束后进入游戏主界面
	@Override
	public void onSplashStop() {
		Log.d("suyu", "闪屏大坑======");
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
}
