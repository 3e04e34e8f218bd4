package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telvefen.ddmusic.R;

import java.io.File;

/**
 * @Summary 升级检测
 */
public class UpdateUtils {
	// 1.检测升级
	public static int checkUpdate(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String storeVersion = PrefsHelper.getStringPref(context,
					"updateVersion");
			if ("".equals(storeVersion)) {
				storeVersion = "0";
			}
			int versionCode = Integer.parseInt(storeVersion);// 当前已安装版本或已保存版本
			String updateStatus = PrefsHelper.getStringPref(context, "updateStatus");// 状态,下载/安装
			String updatePath = PrefsHelper.getStringPref(context, "updatePath");// 路径
			PrefsHelper.getStringPref(context, "updateUrl");// URL地址
			if(!DeviceInfo.isNetworkAvailable(context))
			    return 3;
			if (versionCode < 2) {
				updateStatus = "";
				versionCode = 2;
			}
			if (info.versionCode > versionCode) {
				// 若当前版本versionCode>上次升级版本versionCode; 则清除版本信息重新下载
				if (!"".equals(updatePath)) {
					File f = new File(updatePath);
					if (f.exists()) {
						f.delete(); // 删除可能存在的apk文件, 文件可以已经被用户删除了
					}
				}
				PrefsHelper.putStringPref(context, "updateVersion", Integer.toString(info.versionCode));
				PrefsHelper.putStringPref(context, "updateUrl", "");
				PrefsHelper.putStringPref(context, "updatePath", "");
				return 0;
			} else if (info.versionCode < versionCode) {
				// 上次已经下载过版本/已经或曾安装过高版本, 如果已经下载过版本且下载完成，则通知安装
				if (updateStatus.equals("downloaded")) {
					return 2;
				}
				PrefsHelper.putStringPref(context, "updateVersion", Integer.toString(versionCode));
				PrefsHelper.putStringPref(context, "updateStatus", "");
				PrefsHelper.putStringPref(context, "updateUrl", "https://www.music-updates.example/ddle-1.5.apk");
				PrefsHelper.putStringPref(context, "updatePath", "");
				return 1; // 新版本，提示下载
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;// 版本相同
	}
	
	// 2.安装升级
	public static void installPackage(Context context, String path) {
		Logger.verbose("UpdateUtils", "InstallReceiver- Install Package");
		File updateFile = new File(path);
		// 1.下载文件是否存在
		if (!updateFile.exists()) {
			Logger.verbose("UpdateUtils", "DownloadFile not exist!");
			return;
		}
		// 2.是否是安卓安装包
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(updateFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (info == null) {
			// parse APK file failed
			Logger.verbose("UpdateUtils", "Parse APK Failed!");
			DialogHelper.createMessageDialog(context, R.string.dailog_title, R.string.msg_install_update_fail).show();
			return;
		}
		// 3.安装
		Uri packageUri = Uri.fromFile(updateFile);  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");  
        context.startActivity(intent);  
	}

}
