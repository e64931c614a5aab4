/*
 * Runs the game's main activity: at creation it resolves the storage paths, decides from marker
 * files whether bundled assets must be copied again, copies the first asset pack and starts the
 * audio thread. The marker files record, per asset pack, the APK version they were last extracted
 * for, and PackMark reads and writes them. Static Channel* methods only store arguments in static
 * fields and post a message; MainHandler then calls the platform SDK hooks that subclasses
 * implement, or the static on* dialog methods. Error codes from those steps gather in mErrno and
 * are posted to a server by UploadRunOff from a background thread.
 */
package com.fenvitra.manghuangji;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvitra.lib.audio.FenvitraAudioThread;
import com.fenvitra.manghuangji.util.APKUpdateHelper;
import com.fenvitra.manghuangji.util.DJLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cs.lib.CrazySpriteActivity;
import org.cs.lib.CrazySpriteCrashHandler;
import org.cs.lib.CrazySpriteEditText;
import org.cs.lib.CrazySpriteLib;
import org.cs.lib.CrazySpriteView;
import org.cs.lib.UnzipAssets;

/**
 * Abstract base activity: a subclass for each platform supplies the SDK hooks and platform values,
 * while this class owns paths, asset extraction, update dialogs and error reporting. Most state is
 * static so that static entry points and MainHandler can reach it through mhj.
 */
public abstract class MangHuangJiApp extends CrazySpriteActivity{
	/**
	 * Chooses how asset packs 1 and 2 reach storage: ECopyFoldors copies asset folders file by
	 * file on the calling thread; EUnzipAssets extracts a zip on an UnzipAssetsThread.
	 */
	enum EAssetsCopyType{
		ECopyFoldors,
		EUnzipAssets,
	};
	private static final String TAG = MangHuangJiApp.class.getCanonicalName();
	
	protected FrameLayout gameLayout = null;
	/**
	 * The running activity, set in onCreate; every static method dereferences it, so none may run
	 * before onCreate.
	 */
	public static MangHuangJiApp mhj = null;
	/**
	 * Started at the end of onCreate at minimum priority; onPause and onResume forward to it, and
	 * finish stops it and drops the reference.
	 */
	public static FenvitraAudioThread audiothr;
	/**
	 * Progress dialog shown by onCheckUpdateApk; each dialog path dismisses it and resets it to
	 * null, and a non-null value stops onCheckUpdateApk from showing a second one.
	 */
	public static ProgressDialog mWaitNetDialog = null;
	
	/**
	 * Update-check result, filled by ChannelUpdateAPK2 before it posts its message and read later
	 * by onUpdateAPK2 on the handler.
	 */
	public static boolean mUpdateError;
	public static boolean mNeedUpdate;
	public static boolean mForceUpdate;
	public static String mAPKUrl;
	public static String mPatchNote;
	
	/**
	 * Set in onCreate to external storage plus Android/data/<package>; every asset pack is
	 * extracted into this folder.
	 */
	protected static String szResPath = null;
	/**
	 * Becomes szResPath/CrazySprite/Media after onCreate; every marker file and rVersion.xml is
	 * looked up here.
	 */
	protected static String szRootPath = null;
	/**
	 * Ends as the full path of user.xml in a per-package folder under external storage, and is
	 * passed to the native library.
	 */
	protected static String szUserPath = null;
	/**
	 * One 1 MiB copy buffer shared by every _CopyAssets call; it is allocated in onCreate before
	 * unzipFirstAsserts runs.
	 */
	byte[] buf = null;
	
	/**
	 * Always EUnzipAssets here, so the zip branches of unzipSplashAsserts and unzipSecondAsserts
	 * are the ones taken.
	 */
	EAssetsCopyType eAssetCopyType = EAssetsCopyType.EUnzipAssets;
	/**
	 * Extraction threads for CrazySprite.zip and pack1.zip; message 2001 and finish stop them and
	 * set them to null.
	 */
	public static UnzipAssets.UnzipAssetsThread assertUnzipLoadingThr;
	public static UnzipAssets.UnzipAssetsThread assertUnzipSplashThr;
	
	/**
	 * Created in onCreate before any marker check; PackMark's static helpers work through the
	 * instance it registers.
	 */
	protected static PackMark packmark;
	/**
	 * Tracks asset extraction with marker files in szRootPath whose first line holds the APK
	 * version they were written for. An empty marker, or one naming another version, counts as
	 * unfinished, so extraction that is cut off is run again on the next launch.
	 */
	static class PackMark {
		enum MarkType {
			FristInstall,
			APKHighVersionCopy,
			Update,
		}
		
		/**
		 * pack0, pack1 and pack2 markers belong to the first, splash and loading packs; the
		 * success markers are written once everything is extracted.
		 */
		public static final String pack0UnzipMarkFile = "_sgxx_log_init_pack0.txt";
		public static final String pack1UnzipMarkFile = "_sgxx_log_init_pack1.txt";
		public static final String pack2UnzipMarkFile = "_sgxx_log_init_pack2.txt";
		public static final String packSuccessUnzipMarkFile = "_sgxx_log_init_success.txt";
		public static final String highApkCopyWaitFilesMarkFile = "_sgxx_log_hapk_waits.txt";
		public static final String highApkCopyOkFilesMarkFile = "_sgxx_log_hapk_oks.txt";
		public static final String highApkCopySuccessMarkFile = "_sgxx_log_hapk_success.txt";
		/**
		 * The version file; it is read from assets for the APK version and checked in szRootPath
		 * to see whether pack0 was ever extracted.
		 */
		public static final String versionFile = "rVersion.xml";
		/**
		 * Holds the APK version read from the assets; 0 means not yet read, so GetAPKVersion reads
		 * the file again on every call until it gets a non-zero value.
		 */
		public static int nAPKVersion;	
		
		/**
		 * Last constructed instance and owner; the static Create*SuccessFile helpers dereference
		 * sme, so a PackMark must exist before they are called.
		 */
		private static PackMark sme;	
		private static MangHuangJiApp owner;
		/**
		 * Resetting nAPKVersion to 0 makes the next GetAPKVersion read the version from the assets
		 * again.
		 */
		public PackMark(MangHuangJiApp mhj){
			sme = this;
			owner = mhj;
			nAPKVersion = 0;
		}
		
		public MarkType GetMarkType(){
			return marktype;
		}
		
		/**
		 * Sets marktype, which the unzip methods check, to one of three states. No rVersion.xml in
		 * szRootPath gives FristInstall and clears every marker. A missing install-success marker
		 * also gives FristInstall, and a high-APK success marker missing or naming another version
		 * gives APKHighVersionCopy; otherwise it stays Update. For example, success markers
		 * holding 12 under an APK of version 13 give APKHighVersionCopy.
		 */
		public void CheckPackMarkType() {
			marktype = MarkType.Update;	
			String packMarkFilePath = szRootPath + File.separator 
					+ PackMark.versionFile;
			File file = new File(packMarkFilePath);
			// pack0 extraction places rVersion.xml here, so its absence means pack0 never reached
			// this storage.
			if (!file.exists()){
				marktype = MarkType.FristInstall;
				deleteAllInstallMarkFile();
				deleteAllHighAPKMarkFile();
			}else{
				// Only the existence of this marker is checked, not the version it holds.
				boolean fInstallSucc = IsFirstInstallAPKSuccess();
				if (!fInstallSucc){
					marktype = MarkType.FristInstall;
				}else{
					if (!IsHighApkDataCopySuccess()){
						marktype = MarkType.APKHighVersionCopy;
					}
				}
			}		
			return;
		}
		
		/**
		 * Tests only that the install-success marker exists; its contents are not read.
		 */
		public boolean IsFirstInstallAPKSuccess(){
			boolean fSuc = false;
			String sucFilePath = szRootPath + File.separator 
					+ PackMark.packSuccessUnzipMarkFile;
			File file = new File(sucFilePath);
			if (file.exists()){
				fSuc = true;	
			}
			return fSuc;
		}
		
		/**
		 * Called only after pack0 is fully copied; it replaces the empty marker that
		 * unzipFirstAsserts created with one holding the APK version, so a later launch skips
		 * pack0.
		 */
		public static void CreatePack0SuccessFile(){
			try {
				// createFile leaves an existing file untouched, so deleting first makes sure a
				// fresh file is written.
				sme.deleteFile(szRootPath + File.separator 
					+ PackMark.pack0UnzipMarkFile);
				sme.createFile(szRootPath + File.separator 
					+ PackMark.pack0UnzipMarkFile);
				File file = new File(szRootPath + File.separator 
					+ PackMark.pack0UnzipMarkFile);
			
				if (file.exists()) {
					BufferedWriter writer = new BufferedWriter(new FileWriter(file));
					writer.write(Integer.toString(sme.GetAPKVersion()));
					writer.write("\n");
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		
		/**
		 * Writes the APK version into both the install-success marker and the high-APK success
		 * marker, so the next CheckPackMarkType gives Update and the unzip methods skip packs 1
		 * and 2.
		 */
		public static void CreateFirstInstallAPKSuccessFile(){
			try {
				sme.deleteFile(szRootPath + File.separator 
					+ PackMark.packSuccessUnzipMarkFile);
				sme.createFile(szRootPath + File.separator 
					+ PackMark.packSuccessUnzipMarkFile);
				File file = new File(szRootPath + File.separator 
					+ PackMark.packSuccessUnzipMarkFile);
				
				if (file.exists()) {
					BufferedWriter writer = new BufferedWriter(new FileWriter(file));
					writer.write(Integer.toString(sme.GetAPKVersion()));
					writer.write("\n");
					writer.close();
				}
				
				// The high-APK success marker is written here as well, so a finished first install
				// also counts as a finished copy for this version.
				sme.deleteFile(szRootPath + File.separator 
					+ PackMark.highApkCopySuccessMarkFile);
				sme.createFile(szRootPath + File.separator 
					+ PackMark.highApkCopySuccessMarkFile);
				File hapksucfile = new File(szRootPath + File.separator 
					+ PackMark.highApkCopySuccessMarkFile);
				
				if (hapksucfile.exists()) {
					BufferedWriter writer = new BufferedWriter(new FileWriter(hapksucfile));
					writer.write(Integer.toString(sme.GetAPKVersion()));
					writer.write("\n");
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
	
		/**
		 * True only when the marker exists and its first line equals the APK version read from the
		 * assets; an empty marker reads as 0 and fails.
		 */
		public boolean IsHighApkDataCopySuccess(){
			boolean isCopySuccess = false;
			String sucFilePath = szRootPath + File.separator 
					+ PackMark.highApkCopySuccessMarkFile;
			
			File file = new File(sucFilePath);
			if (file.exists()){
				int packMarkVersion = GetPackMarkFileVersion(sucFilePath);
				if (GetAPKVersion() == packMarkVersion)
					isCopySuccess = true;
			}
			return isCopySuccess;
		}
		
		/**
		 * Deleting the success marker together with the per-pack markers forces every pack to be
		 * extracted again.
		 */
		public void deleteAllInstallMarkFile(){
			deleteFile(szRootPath + File.separator + pack0UnzipMarkFile);
			deleteFile(szRootPath + File.separator + pack1UnzipMarkFile);
			deleteFile(szRootPath + File.separator + pack2UnzipMarkFile);
			deleteFile(szRootPath + File.separator + packSuccessUnzipMarkFile);
		}
		
		public void deleteAllHighAPKMarkFile(){
			deleteFile(szRootPath + File.separator + highApkCopyOkFilesMarkFile);
			deleteFile(szRootPath + File.separator + highApkCopyWaitFilesMarkFile);
			deleteFile(szRootPath + File.separator + highApkCopySuccessMarkFile);
		}
		
		public void deleteFile(String fullFilePath){
			File file = new File(fullFilePath);
			if (file.exists()){
				file.delete();
			}
		}
		
		/**
		 * Leaves an existing file as it is; creation failures are only printed.
		 */
		public void createFile(String fullFilePath){
			File file = new File(fullFilePath);
			if (!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		/**
		 * Reads the first line of rVersion.xml from the pack0 assets and keeps the text between
		 * the first pair of double quotes. For a first line of <v n="37"> the split gives 37. An
		 * IOException leaves the value at 0.
		 */
		public int GetAPKVersion(){
			if (0 == nAPKVersion){
				try {
					InputStream in =  mhj.getResources().getAssets().open("pack0/CrazySprite/Media/" + PackMark.versionFile);			
					DataInputStream dataStream = new DataInputStream(in);
					String versionline = dataStream.readLine();
					nAPKVersion = Integer.valueOf(versionline.split("\"")[1]);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return nAPKVersion;
		}
		
		/**
		 * Returns the first line of the file as an int; a missing file or an empty file, such as a
		 * freshly created marker, gives 0.
		 */
		public int GetPackMarkFileVersion(String fullFilePath){
			int packMarkVersion = 0;
			try (BufferedReader reader = new BufferedReader(new FileReader(fullFilePath))) {
				String version = reader.readLine();
				if (null != version){
					packMarkVersion = Integer.valueOf(version);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return packMarkVersion;
		}
		
		/**
		 * Null until CheckPackMarkType runs; onCreate calls it through checkSDDataVersion before
		 * any unzip method can read it.
		 */
		public MarkType marktype;
	}
	
	//----------- 360 SDK---------------
	public static boolean mChannelSDKLogin = false;
	public static String mQID360;
	public static String mToken360;
	public static boolean mEnableAutoLogin = false;
	/**
	 * GetPlatformID becomes the platform field of every error report sent by UploadRunOffThread.
	 */
	public abstract String GetPlatformID();
	public abstract int GetPlatformParam1();
	public abstract int GetPlatformParam2();
	//-------------------------------------
	
	//---------- Fenvitra SDK----------
	public static long ml64DJUid;
	/**
	 * Sent as the sid field of error reports; null or empty sends 0 instead.
	 */
	public static String mSid;
	public static String mRoleID;
	public static String mRoleName;
	public static String mGrade;
	public static int mMoney;
	/**
	 * Running error code. onSetRunOffErrno edits its digits, onStop and onInitSDKFailed add small
	 * offsets before uploading, and a negative value turns those uploads off.
	 */
	public static int mErrno = 110000;				
	//---------Fenvitra SDK----------
	
	// ----------- Pay info---------
	public static String mOrderID;
	public static String mCustomInfo;
	public static int mWaresID;
	public static int mPrice;
	public static String mRunoffMsg;
	/**
	 * Endpoint that UploadRunOffThread posts its form to.
	 */
	public static String mRunOffServerUrl = "http://203.0.113.25:88/Default.aspx";
	//--------------- Pay info----------
	
	// ----------- Channel Message Format---------
	public static final int SET_RUNOFF_ERRNO = 3030;
	
	
	/**
	 * Message codes posted to handler. CHANNEL_INIT and CHANNEL_LOGIN_SERVER have no case in
	 * MainHandler, so their messages only reach the base handler.
	 */
	public static final int CHANNEL_INIT = 3001;
	public static final int CHANNEL_LOGIN = 3002;
	public static final int CHANNEL_LOGIN_COMPLETE = 3003;  //消息暂时没有用
	public static final int CHANNEL_LOGIN_SERVER = 3004;
	public static final int CHANNEL_USER_CENTER = 3005;
	public static final int CHANNEL_PAY = 3006;
	public static final int CHANNEL_PAY_COMPLETE = 3007;
	public static final int CHANNEL_QUIT = 3008;
	public static final int CHANNEL_LOGIN_FAIL = 3009;
	public static final int CHANNEL_CUSTOM_HANDLER = 3010;
	public static final int CHANNEL_SEND_VERCODE = 3020;
	public static final int CHANNEL_UPDATE_APK_2 = 3022;
	public static final int CHANNEL_CHECK_UPDATE = 3023;
	public static final int CHANNEL_SDK_INIT_SUCCESS = 3024;
	public static final int CHANNEL_SDK_INIT_FAILED = 3025;
	
	/**
	 * Platform hooks; MainHandler calls them on the handler's thread when the matching message
	 * arrives.
	 */
	protected abstract void InitSDK();
	protected abstract void LoginSDK();
	protected abstract void QuitSDK();
	protected abstract void UserCenterSDK();
	protected abstract void PaySDK(String OrderID, String CustomInfo, long uid, int waresId, int price, int amount);
	protected abstract void HandleCustomMessage(Message msg);
   	/**
   	 * MainHandler answers it by sending the native SG_ON_ESC game event.
   	 */
   	public static final int CHANNEL_QUIT_LOGIN = 4000;
   	//------------------------------------
	protected void createGameFrameLayout() {
		// Builds the layout only once; onInitGameWorld may call it again.
		if (gameLayout != null)
			return;

		// Set framelayout properties
		ViewGroup.LayoutParams framelayout_params = 
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		// Holds a full-size FrameLayout: the edit text and the game view are stacked inside it.
		gameLayout = new FrameLayout(this);
		gameLayout.setLayoutParams(framelayout_params);

		// Set editbox height
		int edittext_height = ViewGroup.LayoutParams.WRAP_CONTENT;
		ViewGroup.LayoutParams edittext_layout_params = 
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, edittext_height);
		CrazySpriteEditText edittext = new CrazySpriteEditText(this);
		edittext.setLayoutParams(edittext_layout_params);

		// ...add to FrameLayout
		gameLayout.addView(edittext);

		// CrazySpriteView
		mView = new CrazySpriteView(getApplication());
		mView.setInputPointSingle(true); 
		mView.setTextField(edittext);
		gameLayout.addView(mView);

		// Keepscreen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Shows a dialog saying SDK initialisation failed; pressing OK sends mErrno + 9 when reporting
	 * is on and then exits. For example, mErrno 110000 is uploaded as code 110009.
	 */
	public static void onInitSDKFailed(){
		if (mWaitNetDialog != null)
    	{
    		mWaitNetDialog.dismiss();
    		mWaitNetDialog = null;
    	}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mhj);
		builder.setMessage("SDK初始化失败，请检查网络连接并重新启动。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.dismiss();
		    	// A negative mErrno, set through onSetRunOffErrno(-1), stops this report.
		    	if (MangHuangJiApp.mErrno >= 0) {
		    		DJLog.d(TAG, "on press back send Runoff");
			    	mhj.UploadRunOff(MangHuangJiApp.mErrno + 9);
		    	}
		    	ExitGame();
		    }
		});
		builder.create().show();
   	}
	
	/**
	 * Runs on the handler after CHANNEL_SDK_INIT_SUCCESS; it closes any wait dialog and swaps the
	 * content view to the game layout.
	 */
	public static void onInitGameWorld() {
		DJLog.d(TAG, "creating game FrameLayout...");
		
		if (mWaitNetDialog != null)
		{
			mWaitNetDialog.dismiss();
			mWaitNetDialog = null;
		}
		if (mhj.gameLayout == null) {
			mhj.createGameFrameLayout();
		}
		
		mhj.setContentView(mhj.gameLayout);
		
		DJLog.d(TAG, "Set contentview successful.");
	}
	
	/**
	 * Order matters: mhj, packmark and handler must exist before InitSDK and the static paths; the
	 * paths must be set and stale markers cleared before checkSDDataVersion; buf must exist before
	 * unzipFirstAsserts copies pack0.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mhj = this;
		// handler is inherited; every Channel* method posts to it, so it is set before InitSDK.
		packmark = new PackMark(this);
		handler = new MainHandler(this);
		
		InitSDK();
			
		// Allocated before unzipFirstAsserts, whose _CopyAssets reads into it.
		buf = new byte[1024*1024];
		
		Application app = getApplication();

		
		try {
			// If anything in this try block throws, the exception is only logged and onCreate goes
			// on with whatever paths were set up to that point.
			MangHuangJiApp.szResPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			DJLog.d(TAG, szResPath);
			MangHuangJiApp.szUserPath = szResPath + File.separator + "Fenvitra";
			
			// szUserPath was derived from the bare storage path above, so it is not placed under
			// Android/data.
			MangHuangJiApp.szResPath += File.separator + "Android" + File.separator + "data" + File.separator + app.getPackageName();
			szRootPath = szResPath;
			
			File fenvitraDir = new File(MangHuangJiApp.szUserPath);
			if (!fenvitraDir.exists()) {
				fenvitraDir.mkdir();
			}
			
			// mkdir creates one level only, which is why the parent folder is created first.
			MangHuangJiApp.szUserPath += File.separator + app.getPackageName();
			File appDir = new File(MangHuangJiApp.szUserPath);
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			
			MangHuangJiApp.szUserPath += File.separator + "user.xml";
			File userfile = new File(MangHuangJiApp.szUserPath);		
			if (!userfile.exists()) {
				userfile.createNewFile();
			}
			
			// The native side is given the user.xml path only after the file has been created.
			CrazySpriteLib.nativeSetUserPath(szUserPath);
			
			File file = new File(szRootPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			// szRootPath grows one segment at a time, each created with mkdirs, until it is
			// szResPath/CrazySprite/Media.
			szRootPath += File.separator + "CrazySprite";
			file = new File(szRootPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			szRootPath += File.separator + "Media";
			file = new File(szRootPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// Native crash logs are written into the same Media folder as the markers.
			CrazySpriteCrashHandler.setLogCatPath(szRootPath + "/", "_cpplogcat.txt");
			long firstInstallTime = 0;
			long lastUpdateTime = 0;
			// Stores the package's first-install and last-update times; FIRST of 0 means this is
			// the first run with these preferences.
			SharedPreferences sp = getSharedPreferences("FITST_INSTALL", MODE_PRIVATE);  
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				firstInstallTime = packageInfo.firstInstallTime;
				lastUpdateTime = packageInfo.lastUpdateTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			long f_time = sp.getLong("FIRST", 0);
			long l_time = sp.getLong("UPDATA", 0);
			// On the first run the times are saved and every marker deleted, so CheckPackMarkType
			// below finds no success marker and reports FristInstall; the block after it only
			// prints whether each marker file exists.
			if (f_time == 0){
				f_time = firstInstallTime; l_time = lastUpdateTime;
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("FIRST", f_time);
				editor.putLong("UPDATA", l_time);
				editor.commit();
				
				packmark.deleteAllInstallMarkFile();
				packmark.deleteAllHighAPKMarkFile();
				{
				String testFilePath = szRootPath + File.separator + PackMark.pack0UnzipMarkFile;
				File file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				testFilePath = szRootPath + File.separator + PackMark.pack1UnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				
				testFilePath = szRootPath + File.separator + PackMark.pack2UnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				
				testFilePath = szRootPath + File.separator + PackMark.packSuccessUnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				}				
			}else if(l_time != lastUpdateTime){
				// A changed last-update time means the APK was installed again over the old one;
				// the same reset then runs, so the new APK extracts its assets again even when
				// rVersion.xml remains on storage.
				Log.e("error", firstInstallTime+" "+lastUpdateTime+" "+f_time+" "+l_time);
				f_time = firstInstallTime; l_time = lastUpdateTime;
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("FIRST", f_time);
				editor.putLong("UPDATA", l_time);
				editor.commit();
				packmark.deleteAllInstallMarkFile();
				packmark.deleteAllHighAPKMarkFile();
				{
				String testFilePath = szRootPath + File.separator + PackMark.pack0UnzipMarkFile;
				File file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				testFilePath = szRootPath + File.separator + PackMark.pack1UnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				
				testFilePath = szRootPath + File.separator + PackMark.pack2UnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				
				testFilePath = szRootPath + File.separator + PackMark.packSuccessUnzipMarkFile;
				file1 = new File(testFilePath);		
				if (!file1.exists()) {
					System.out.println("--wocao testFile does not exists: " + testFilePath);
				}else{
					System.out.println("--wocao testFile exists: " + testFilePath);
				}
				}				
			}			
		} 		
		catch (Exception ex) {
			// Failures here are logged only; later steps still run with the paths as they stand.
			DJLog.e(TAG, "set root path exception", ex);
		}
		// Must come after the marker reset above, since it decides marktype from the marker files
		// that remain.
		checkSDDataVersion();


		// Native paths use the final szRootPath and the APK's own assets folder.
		CrazySpriteLib.nativeSetDefaultPath(szRootPath);

		CrazySpriteLib.nativeSetDefaultAssetPath(
				getApplication().getPackageResourcePath(), "assets");

		CrazySpriteLib.nativeDumpConfig();

		// Only pack0 is copied now, synchronously; packs 1 and 2 start later through
		// unzipSplashAsserts and unzipSecondAsserts.
		unzipFirstAsserts();
		 	
		// The audio thread reads from szRootPath, so it starts only once the path is final.
		audiothr =new  FenvitraAudioThread(getApplicationContext(),szRootPath);		
		audiothr.setPriority(Thread.MIN_PRIORITY);
		audiothr.start();
	}
	
	/**
	 * Leaving the activity uploads mErrno + 6 whenever reporting is on.
	 */
	protected void onStop() {
		if (mErrno >= 0) {
			DJLog.d(TAG, "on press home send Runoff");
			UploadRunOff(MangHuangJiApp.mErrno + 6);
		}
		super.onStop();
	}
	
	/**
	 * Sends the report on a new thread so that the HTTP post does not run on the calling thread.
	 */
	public void UploadRunOff( int errcode ){
		UploadRunOffThread runoff = new UploadRunOffThread();
		runoff.SetErrno(errcode);
		new Thread(runoff).start();
	}
	
	/**
	 * Static entry points: each one posts a message so the work runs later on the handler's
	 * thread.
	 */
	public static void ChannelInit(){
		Message msg = new Message();
		msg.what = CHANNEL_INIT;
		handler.sendMessage(msg);
	}
	
	public static void ChannelLogin(){
		
		// Posts a login only when no channel login has taken place and onUpdateAPK2 has enabled
		// auto-login, so a login cannot begin before the update check finishes.
		if (!mChannelSDKLogin && mEnableAutoLogin) {
			Message msg = new Message();
			msg.what = CHANNEL_LOGIN;
			handler.sendMessage(msg);
		}
	}
	
	public static void ChannelQuit(){
		Message msg = new Message();
		msg.what = CHANNEL_QUIT;
		handler.sendMessage(msg);
	}
	
	public static void ChannelLoginServer(){
		Message msg = new Message();
		msg.what = CHANNEL_LOGIN_SERVER;
		handler.sendMessage(msg);
	}
	
	public static void ChannelUserCenter(){
		Message msg = new Message();
		msg.what = CHANNEL_USER_CENTER;
		handler.sendMessage(msg);
	}
	
	/**
	 * funcID and extra_message travel in arg1 and obj for HandleCustomMessage.
	 */
	public static void ChannelCustomFunction(int funcID, String extra_message){
		Message msg = new Message();
		msg.what = CHANNEL_CUSTOM_HANDLER;
		msg.arg1 = funcID;
		msg.obj = extra_message;
		handler.sendMessage(msg);
	}
	
	/**
	 * The arguments go through static fields rather than the message, so a second call before the
	 * first message is handled replaces the values the first message will read.
	 */
	public static void ChannelPay(String orderID, String customInfo, long uid, int waresId, int price, int amount){
		mOrderID = orderID;
		mCustomInfo = customInfo;
		ml64DJUid = uid;
		mWaresID = waresId;
		mPrice = price;
		mMoney = amount;
		
		Message msg = new Message();
		msg.what = CHANNEL_PAY;
		handler.sendMessage(msg);	
	}
	
	/**
	 * Posts to the view's handler, not the activity's.
	 */
	public static void ChannelQueryPlatformInfo(){
		Message msg = new Message();
		msg.what = CHANNEL_SEND_VERCODE;
		CrazySpriteView.handler.sendMessage(msg);
	}
	
	/**
	 * The result is stored in statics before the message is posted; type 0 means the client update
	 * check, any other value the login-server connection, as the dialog texts show.
	 */
	public static void ChannelUpdateAPK2(String aPKUrl, String patchnote, boolean needUpdate, boolean forceUpdate, boolean isError, int type) {
		mAPKUrl = aPKUrl;
		mPatchNote = patchnote;
		mNeedUpdate = needUpdate;
		mForceUpdate = forceUpdate;
		mUpdateError = isError;
		Message msg = new Message();
		msg.what = CHANNEL_UPDATE_APK_2;
		msg.arg1 = type;
		handler.sendMessage(msg);	
	}
	
	/**
	 * Runs on the handler and first closes the wait dialog. Errors lead to a dialog that cannot be
	 * cancelled and can only exit. A needed update with type 0 asks to download; otherwise
	 * auto-login is enabled and ChannelLogin may proceed.
	 */
	public static void onUpdateAPK2(int type) {
		if (mWaitNetDialog != null)
    	{
    		mWaitNetDialog.dismiss();
    		mWaitNetDialog = null;
    	}
		
		// Error code 4 is uploaded as the six-digit code 000004, independent of mErrno.
		if (mUpdateError) {
			String notice;
			if (type == 0) {
				notice = "检查客户端更新"; 
			} else {
				notice = "连接登录服务器";
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mhj);
			builder.setMessage(notice + "时发生错误。请检查网络连接并稍后重试。");
			builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					System.exit(0);
				}
			});
			builder.setCancelable(false);
			builder.show();
			DJLog.d(TAG, "on connect webservice error send Runoff");
	    	mhj.UploadRunOff(4);
		} else {
			// Only the type 0 check offers an update; a type 1 result with mNeedUpdate set goes
			// straight to auto-login.
			if (mNeedUpdate && type == 0) {
				if (mForceUpdate) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mhj);
					builder.setMessage("检测到新版本客户端。本次更新为强制更新，不更新将无法继续游戏。是否立即更新？\r\n" + mPatchNote);
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							APKUpdateHelper.DownloadAPK(mhj, mAPKUrl, 
							Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ File.separator + "mhjupdate.apk");
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								System.exit(0);		
							}
						});
					builder.setCancelable(false);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mhj);
					builder.setMessage("检测到新版本客户端。是否立即更新？\r\n" + mPatchNote);
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							APKUpdateHelper.DownloadAPK(mhj, mAPKUrl,
							Environment.getExternalStorageDirectory().getAbsolutePath() 
							+ File.separator + "mhjupdate.apk");
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Declining an optional update enables auto-login just as having no
							// update does.
							mEnableAutoLogin = true;
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
			} else {
				// Enabling auto-login also makes later onCheckUpdateApk calls return without
				// showing a dialog.
				mEnableAutoLogin = true;
			}
		}	
	}
	
	/**
	 * Posts CHANNEL_CHECK_UPDATE so the wait dialog is shown on the handler's thread.
	 */
	public static void ChannelCheckAPKUpdate(int type) {
		Message msg = new Message();
		msg.what = CHANNEL_CHECK_UPDATE;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}
	
	/**
	 * Shows a wait dialog that cannot be cancelled, worded for the update check when type is 0 and
	 * for the server connection otherwise; onUpdateAPK2 or the SDK-init handlers close it.
	 */
	public static void onCheckUpdateApk(int type) {
		// Nothing is shown once auto-login is enabled or while a wait dialog is open, so repeated
		// checks never stack dialogs.
		if (mEnableAutoLogin || mWaitNetDialog != null) {
			return;
		}
		String notice;
		if (type == 0) {
			notice = "正在检查版本更新...";
		} else {
			notice = "正在连接登录服务器...";
		}
		mWaitNetDialog = ProgressDialog.show(mhj, "", notice, true);
		mWaitNetDialog.setCancelable(false);
	}
	
	/**
	 * Messages accumulate joined by -> (A then B gives A->B) and are sent in full with every
	 * report; the code itself is applied on the handler.
	 */
	public static void SetRunOffErrno( String strMsg, int errno ){
		if (mRunoffMsg == null || mRunoffMsg.isEmpty()) {
			mRunoffMsg = strMsg;
		} else {
			mRunoffMsg = mRunoffMsg + "->" + strMsg;
		}
		
		Message msg = new Message();
		msg.what = SET_RUNOFF_ERRNO;
		msg.arg1 = errno;
		handler.sendMessage(msg);
	}
	
	/**
	 * Edits mErrno digit by digit, e.g. starting from 110000: errno 0 removes the
	 * hundred-thousands part, giving 10000; errno 100000 removes one ten-thousand when that digit
	 * is set, giving 100000; errno -1 stores -1 and stops onStop and dialog reports; any other
	 * value replaces the low four digits, so 25 gives 110025.
	 */
	public static void onSetRunOffErrno( int errno ) {
		if (errno == 0) {
			if (mErrno >= 100000) {
				mErrno -= 100000;
			}
		} else if (100000 == errno) {
			if (mErrno%100000 >= 10000) {
				mErrno -= 10000;
			}
		} else if (-1 == errno) {
			mErrno = errno;
		} else {
			// Integer division drops the low four digits before errno is added, so errno is
			// expected to fit in four digits.
			mErrno = (mErrno/10000)*10000 + errno;
		}
	}
	
	/**
	 * Runs in onCreate once the paths are set; everything that reads marktype depends on it.
	 */
	private void checkSDDataVersion()
	{
		packmark.CheckPackMarkType();
	}
	
	/**
	 * Copies the pack0 assets into szResPath unless the pack0 marker already holds the current APK
	 * version; returns false only when it skips.
	 */
	private boolean unzipFirstAsserts() {
		String packMarkFilePath = szRootPath + File.separator + PackMark.pack0UnzipMarkFile;
		File file = new File(packMarkFilePath);
		// A marker from another version is replaced by an empty one, so a copy cut off midway
		// leaves a 0 marker and is retried next launch.
		if (file.exists()){
			int packMarkVersion = packmark.GetPackMarkFileVersion(packMarkFilePath);
			if (packMarkVersion != packmark.GetAPKVersion()){
				packmark.deleteFile(packMarkFilePath);
				packmark.createFile(packMarkFilePath);
			}else{
				// pack0 already copied for this APK version
				return false;
			}
		}else{
			packmark.createFile(packMarkFilePath);
		}
		// The marker gets the version only when every file copied; on failure it stays empty and
		// the copy runs again next time.
		if (_CopyAssets("pack0", szResPath + "/")) {
			PackMark.CreatePack0SuccessFile();
		}
		return true;
	}
	
	/**
	 * Handles the splash pack (load id 0). Outside FristInstall and APKHighVersionCopy it just
	 * reports 100 percent. Otherwise it prepares the pack1 marker and starts a thread to extract
	 * pack1.zip into szResPath, or copies the pack1 folder directly.
	 */
	public static void unzipSplashAsserts(){
		int loadId = 0;
		if (packmark.GetMarkType() != PackMark.MarkType.FristInstall && 
			packmark.GetMarkType() != PackMark.MarkType.APKHighVersionCopy){
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 100);
			return;
		}
		
		// The marker is reset here but not filled; it is handed to the thread with the APK
		// version.
		if (mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
			String packMarkFilePath = szRootPath + File.separator + PackMark.pack1UnzipMarkFile;
			File file = new File(packMarkFilePath);
			if (file.exists()){
				int packMarkVersion = packmark.GetPackMarkFileVersion(packMarkFilePath);
				if (packMarkVersion != packmark.GetAPKVersion()){
					packmark.deleteFile(packMarkFilePath);
					packmark.createFile(packMarkFilePath);
				}
			}else{
				packmark.createFile(packMarkFilePath);
			}
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 0);
			assertUnzipSplashThr = new UnzipAssets.UnzipAssetsThread(mhj, "pack1.zip",  szResPath,  loadId);
			assertUnzipSplashThr.setPackMarkFileData(packmark.GetAPKVersion(), packMarkFilePath);
			// The thread is started only when init succeeds; otherwise nothing here moves the
			// progress past 0.
			boolean ret = assertUnzipSplashThr.init();
			if (ret){
				assertUnzipSplashThr.start();
			}
		} else if (mhj.eAssetCopyType == EAssetsCopyType.ECopyFoldors) {
			// The folder copy runs on the calling thread and reports 100 percent whatever
			// _CopyAssets returns.
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 0);
			mhj._CopyAssets("pack1", szResPath + "/");
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 100);
		}
		return;
	}
		
	/**
	 * Same steps as unzipSplashAsserts for load id 1, using the pack2 marker and CrazySprite.zip;
	 * message 2001 later writes the success markers when this thread is still recorded.
	 */
	public static void unzipSecondAsserts() throws IOException{
		Log.i("unzip Second Aeests Type :" ,packmark.GetMarkType().toString());
		int loadId = 1;
		if (packmark.GetMarkType() != PackMark.MarkType.FristInstall && 
			packmark.GetMarkType() != PackMark.MarkType.APKHighVersionCopy){
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 100);
			return;
		}
		if (mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
				if (mhj.eAssetCopyType == EAssetsCopyType.EUnzipAssets){
					String packMarkFilePath = szRootPath + File.separator + PackMark.pack2UnzipMarkFile;
					File file = new File(packMarkFilePath);
					if (file.exists()){
						int packMarkVersion = packmark.GetPackMarkFileVersion(packMarkFilePath);
						if (packMarkVersion != packmark.GetAPKVersion()){
							packmark.deleteFile(packMarkFilePath);
							packmark.createFile(packMarkFilePath);
						}
					}else{
						packmark.createFile(packMarkFilePath);
					}
					CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 0);
					// Kept in assertUnzipLoadingThr; message 2001 and finish look for it there.
					assertUnzipLoadingThr = new UnzipAssets.UnzipAssetsThread(mhj, "CrazySprite.zip",  szResPath,  loadId);
					assertUnzipLoadingThr.setPackMarkFileData(packmark.GetAPKVersion(), packMarkFilePath);
					boolean ret = assertUnzipLoadingThr.init();
					if (ret){
						assertUnzipLoadingThr.start();
					}
				}
		} else if (mhj.eAssetCopyType == EAssetsCopyType.ECopyFoldors) {
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 0);
			mhj._CopyAssets("CrazySprite", szResPath + "/");
			CrazySpriteLib.nativeSetUnzipPackProgress(loadId, 100);
		}
		return;
	}
	
	/**
	 * Copies the asset folder assetDir into dir recursively; an empty assetDir means the asset
	 * root. It returns false when listing fails or any file fails, and still tries every remaining
	 * file after a failure.
	 */
	private boolean _CopyAssets(String assetDir, String dir) {
		boolean copied = true;
		String[] files;
		try {
			files = this.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return false;
		}
		File mWorkingPath = new File(dir);
		if(!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		// For example, assetDir pack0 holding a folder CrazySprite recurses with pack0/CrazySprite
		// and dir + CrazySprite/, which is how rVersion.xml reaches szRootPath.
		for(int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// names without a dot are treated as sub-directories
				if(!fileName.contains(".")) {
					if(assetDir.length() == 0) {
						// &= keeps one false from a subfolder even when later entries succeed.
						copied &= _CopyAssets(fileName, dir + fileName + "/");
					}else {
						copied &= _CopyAssets(assetDir + "/" + fileName, dir + fileName +"/");
					}
					continue;
				}
				// An existing copy is deleted first so the write starts from an empty file.
				File outfile = new File(mWorkingPath, fileName);
				if(outfile.exists())
					outfile.delete();
				InputStream in = null;
				if(assetDir.length() != 0)
					in = getAssets().open(assetDir + "/" + fileName);
				else
					in = getAssets().open(fileName);
				// Both streams close even if a read or write throws; the outer catch then marks
				// the copy as failed.
				try (InputStream input = in; FileOutputStream out = new FileOutputStream(outfile)) {
					int len = -1;
					while((len = input.read(buf)) > 0) {
						out.write(buf,0,len);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				copied = false;
			}
		}
		return copied;
	}
	
	/**
	 * Asks the audio and unzip threads to stop through their interrupt flags and drops the
	 * references; the flags do not wait for the threads to end.
	 */
	public void finish() {
		super.finish();
		
		if (audiothr != null) {
			FenvitraAudioThread.SetInterrupt(true);
			audiothr = null;
		}
		if (assertUnzipLoadingThr != null) {
			assertUnzipLoadingThr.SetInterrupt(true);
			assertUnzipLoadingThr = null;
		}
		if (assertUnzipSplashThr != null) {
			assertUnzipSplashThr.SetInterrupt(true);
			assertUnzipSplashThr = null;
		}
	}

	/**
	 * Pauses audio with the activity; the null check covers the time after finish has dropped the
	 * thread.
	 */
	@Override
    protected void onPause() {
        super.onPause();

        if (audiothr != null){        
	        audiothr.onPause();
		}

    }
	
	/**
	 * Resumes audio only while the thread is still referenced.
	 */
	@Override
    protected void onResume() {
		super.onResume();

        if (audiothr != null){
        	audiothr.onResume();
        }
       
    }	

	/**
	 * Posts one error report as a URL-encoded form. Network failures are only printed and the
	 * report is not sent again.
	 */
	public class UploadRunOffThread implements Runnable {
		/**
		 * -1 is sent unless SetErrno is called before the thread starts.
		 */
		private int errno = -1;
		
		public void SetErrno( int nErrno ){
			errno = nErrno;
		}
		
	    /**
	     * Missing model, IMEI, sid or message are sent as 0, and uid is always 0.
	     */
	    @Override
	    public void run() {
	    	HttpPost post = new HttpPost(mRunOffServerUrl);
	    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("version", String.format("%d", mVersionCode)));
			params.add(new BasicNameValuePair("platform", GetPlatformID()));
			String defaultValue = "0";
			if (mModel != null && mModel != "")
				params.add(new BasicNameValuePair("model", mModel));
			else
				params.add(new BasicNameValuePair("model", defaultValue));
			
			if (mIMEI != null && mIMEI != "")
				params.add(new BasicNameValuePair("imei", mIMEI));
			else
				params.add(new BasicNameValuePair("imei", defaultValue));
			
			if (mSid != null && mSid != "")
				params.add(new BasicNameValuePair("sid", mSid));
			else
				params.add(new BasicNameValuePair("sid", defaultValue));
			
			params.add(new BasicNameValuePair("uid", defaultValue));
			// The code is zero-padded to six digits, e.g. 4 becomes 000004.
			params.add(new BasicNameValuePair("code", String.format("%06d", errno)));
			
			if (mRunoffMsg != null && !mRunoffMsg.isEmpty()) {
				params.add(new BasicNameValuePair("msg", mRunoffMsg));
			} else {
				params.add(new BasicNameValuePair("msg", defaultValue));
			}
	        try {
	            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	            new DefaultHttpClient().execute( post );
	            DJLog.d(TAG, "Post runoff successful..");
	        } catch ( UnsupportedEncodingException e ) {
	            e.printStackTrace( );
	        } catch ( ClientProtocolException e ) {
	            e.printStackTrace( );
	        } catch ( IOException e ) {
	            e.printStackTrace( );
	        } 
	    }
	    
	}
	
	/**
	 * Volume keys step the music volume by one within 0 and the music maximum; the base handler
	 * still sees every key first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int vol = FenvitraAudioThread.dhmusicmg.getMusicVol();
			vol = vol + 1;
			if (vol > FenvitraAudioThread.dhmusicmg.getMusicMaxVol()) {
				vol = FenvitraAudioThread.dhmusicmg.getMusicMaxVol();
			}
			FenvitraAudioThread.dhmusicmg.setMusicVol(vol);
			System.out.println("===---------------KEY DOWN VOL UP---------------===");
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int vol =  FenvitraAudioThread.dhmusicmg.getMusicVol();
			vol = vol - 1;
			if (vol < 0) {
				vol = 0;
			}
			FenvitraAudioThread.dhmusicmg.setMusicVol(vol);
			System.out.println("===---------------KEY DOWN VOL Down---------------===");
		}
		// Returns true for every key, whatever the base handler returned.
		return true;
    }
	
	/**
	 * Dispatches the posted messages on the handler's thread; after its own case every message is
	 * also passed to ShowDialogHandler.
	 */
	public static class MainHandler extends ShowDialogHandler {
		MainHandler(CrazySpriteActivity activity) {
			super(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Stops both extraction threads; the success markers are written only when the
				// loading thread was still recorded, so the next launch sees Update.
				case 2001:
					if (MangHuangJiApp.assertUnzipLoadingThr != null) {
						MangHuangJiApp.assertUnzipLoadingThr.shutdown();
						MangHuangJiApp.assertUnzipLoadingThr.interrupt();
						MangHuangJiApp.assertUnzipLoadingThr = null;
						// Writing these markers sends CheckPackMarkType to Update next launch, so
						// packs 1 and 2 are not extracted again.
						PackMark.CreateFirstInstallAPKSuccessFile();
					}
					if (MangHuangJiApp.assertUnzipSplashThr != null) {
						MangHuangJiApp.assertUnzipSplashThr.shutdown();
						MangHuangJiApp.assertUnzipSplashThr.interrupt();
						MangHuangJiApp.assertUnzipSplashThr = null;
					}
					break;
				case FenvitraAudioThread.PLAY_MUSIC_OK:
					FenvitraAudioThread.log("music play succ:" + msg.obj);
					break;
				case FenvitraAudioThread.PLAY_MUSIC_FAIL:
					FenvitraAudioThread.log("music play fail:" + msg.obj);
					break;
				case FenvitraAudioThread.PLAY_SOUND_FAIL:
					FenvitraAudioThread.log("sound play fail:" + msg.obj);
					break;
				// The SDK hooks run here with the values the Channel* methods stored in static
				// fields.
				case CHANNEL_LOGIN:
					mhj.LoginSDK();
					break;
				case CHANNEL_QUIT:
					mhj.QuitSDK();
					break;
				case CHANNEL_USER_CENTER:
					mhj.UserCenterSDK();
					break;
				case CHANNEL_PAY: 
					mhj.PaySDK(mOrderID, mCustomInfo, ml64DJUid, mWaresID, mPrice, mMoney);
					break;
				case CHANNEL_CUSTOM_HANDLER:
					mhj.HandleCustomMessage(msg);
					break;
				case CHANNEL_UPDATE_APK_2:
					MangHuangJiApp.onUpdateAPK2(msg.arg1);
					break;
				case CHANNEL_CHECK_UPDATE:
					MangHuangJiApp.onCheckUpdateApk(msg.arg1);
					break;
				case CHANNEL_SDK_INIT_SUCCESS:
					MangHuangJiApp.onInitGameWorld();
					break;
				case CHANNEL_SDK_INIT_FAILED:
					MangHuangJiApp.onInitSDKFailed();
					break;
				case SET_RUNOFF_ERRNO:
					MangHuangJiApp.onSetRunOffErrno(msg.arg1);
					break;
				// After sending the event this case reaches default and breaks.
				case CHANNEL_QUIT_LOGIN:
				    CrazySpriteLib.nativeSendGameEvent("SG_ON_ESC", "");
				default:
					break;
			}
			
			// Called after the switch, so messages without a case here are still handled by the
			// base handler.
			super.handleMessage(msg);
		}
	}
}
