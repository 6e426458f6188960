/*
 * Decides on a background thread whether the device looks rooted and reports "1" or "0" to a Unity
 * object and method. Two tests run in order: first whether any package from RootAppLibrary is
 * installed, then whether a shell accepts su and exits with status 0.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 有名なroot化判定方法を2つ用意しどちらかに引っかかればroot化されている事として判断する
 *
 * ●コマンドを使う方法
 * suコマンドが動けばroot化としてみなす
 * suは管理者ユーザを操作可能なコマンドなのでこのコマンドでroot権限が取れる =
 * root化されている。としている
 *
 * ●アプリ判定で行う方法
 * root化されていればROOT判定用のアプリがインストールされているロジックに基づき
 * そのアプリが存在するかどうかチェックする@RootAppLibrary
 *
 */
public class RootChecker{

	private Activity activity;

	public RootChecker(Activity activity){
		this.activity = activity;
	}

	/**
	 * 非同期でroot化されているかチェックし 結果("1" または "0")をUnityへ送信する
	 */
	public void asyncRootCheck(final String objectName, final String methodName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "0";
				// The || short-circuits, so the shell test runs only when no listed package is
				// found. Its -1 error result counts as not rooted, like 0.
				if(rootCheckByApplication() || rootCheckByCommand() == 1){
					result = "1";
				}
				UnityPlayer.UnitySendMessage(objectName, methodName, result);
			}
		}).start();
	}

	/**
	 * アプリ判定で行う方法
	 * RootAppLibraryで記載されたPackageNameが一つでも検出出来れば
	 * root化されている状態として判定
	 */
	private boolean rootCheckByApplication() {
		boolean result = false;

		RootAppLibrary appLibrary = new RootAppLibrary();

		// The loop does not stop at the first hit, so every listed package is looked up.
		for(int i=0; i < appLibrary.getCount(); i++){
			PackageManager packageManager = this.activity.getPackageManager();
			String packageName = appLibrary.getRootAppPack(i);

			try {
				packageManager.getApplicationInfo(packageName, 0);
				result = true;
			} catch (PackageManager.NameNotFoundException ex) {
				//PackageNameが取得できなければ無視して次ぎのループへ
			}
		}

		return result;
	}

	/**
	 * コマンドを実行する
	 * @return 実行状態の結果 (suが成功すれば1 失敗すれば0 例外時は-1)
	 */
	private int rootCheckByCommand() {
		int result = 0;
		try {
			// su and exit are written to the shell's input, which is then closed. waitFor returns
			// the shell's exit status, and 0 yields 1. IO or interrupt failures give -1.
			Process process =
					      new ProcessBuilder().command("/system/bin/sh").start();
			BufferedWriter writer =
					      new BufferedWriter(
							      new OutputStreamWriter(process.getOutputStream()));
			writer.write("su\n");
			writer.write("exit\n");
			writer.flush();
			writer.close();
			int ret = process.waitFor();
			process.destroy();
			if (ret == 0) {
				result = 1;
			}
		} catch (IOException e) {
			result =
					      -1;
		} catch (InterruptedException e) {
			result =
					      -1;
		}
		return result;
	}
}
