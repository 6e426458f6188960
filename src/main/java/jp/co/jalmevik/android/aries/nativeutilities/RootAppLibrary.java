/*
 * Holds a fixed list of five package names, filled once in a static block and shared by every
 * instance; RootChecker walks it by index.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import java.util.ArrayList;

/**
 * Rooted状態だとインストールされていることが想像出来 あるいは実際にインストールされているなどのアプリ群をここで扱う
 */

public class RootAppLibrary {
	/**
	 * Root化されていることが初めから分かっているアプリ群をここで扱う
	 */
	private static ArrayList<String> _appPackages;

	static{
		_appPackages = new ArrayList<String>();

		_appPackages.add("com.noshufou.android.su");
		_appPackages.add("com.noshufou.android.su.elite");
		_appPackages.add("eu.chainfire.supersu.pro");
		_appPackages.add("eu.chainfire.newsupersu");
		_appPackages.add("eu.chainfire.supersu");
	}

	public RootAppLibrary(){
	}

	public int getCount(){
		return _appPackages.size();
	}

	/**
	 * An index outside 0 to getCount() - 1 returns "" instead of throwing.
	 */
	public String getRootAppPack(int index){
		return index >= 0 && this.getCount() > index ? _appPackages.get(index) : "";
	}
}
