/*
 * Resolves the app's document, data and cache directories to absolute path strings ending in "/",
 * creating each directory if it does not exist. Data and cache use the app's external storage area
 * when external storage is mounted, and internal storage otherwise. Each path goes through
 * checkDirectory, which returns null when the directory is missing and cannot be created.
 */
package jp.co.gu3.device;

import android.os.Environment;

import java.io.File;

import jp.co.gu3.Ggx;

public class Path {
	
	/**
	 * ディレクトリチェックと生成
	 * @param path チェックするパス
	 * @return パス(文字列)
	 */
	private static String checkDirectory(String path){
		File file = new File(path);
		return checkDirectory(file);
	}
	
	/**
	 * ディレクトリチェックと生成
	 * @param file チェックするパス(Fileオブジェクト)
	 * @return パス(文字列)
	 */
	private static String checkDirectory(File file){
		// A null File, as getExternalFilesDir or getExternalCacheDir can return, yields null
		// instead of a path.
		if (file != null) {
			if (!file.exists()) {
				if (!file.mkdirs()) {
					return null;
				}
			}
			// The trailing "/" lets callers append a file name directly; for example, files dir
			// "<files>" gives "<files>/documents/".
			return file.getAbsolutePath() + "/";
		} else {
			return null;
		}
	}
	
	/**
	 * ドキュメントフォルダパス取得
	 * @return ドキュメントフォルダパス
	 */
	public static String documentPath() {
		return checkDirectory(Ggx.getCurrentActivity().getFilesDir().getAbsolutePath() + "/documents");
	}
	
	/**
	 * データフォルダパス取得
	 * @return データフォルダパス
	 */
	public static String applicationDataPath() {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外部ストレージを使う
			file = Ggx.getCurrentActivity().getExternalFilesDir("data");
			return checkDirectory(file);
		} else {
			// 内部ストレージを使う
			return checkDirectory(Ggx.getCurrentActivity().getFilesDir().getAbsolutePath() + "/data");
		}
	}
	
	/**
	 * キャッシュフォルダパス取得
	 * @return キャッシュフォルダパス
	 */
	public static String cachePath() {
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外部ストレージを使う
			file = Ggx.getCurrentActivity().getExternalCacheDir();
			return checkDirectory(file);
		} else {
			// 内部ストレージを使う
			return checkDirectory(Ggx.getCurrentActivity().getCacheDir());
		}
	}

}
