/*
 * Main menu screen: it links each tile to a study screen and, on start, runs two worker threads.
 * One reads the stored data versions from version.txt. It recopies the bundled databases when VS1
 * or VS2 is larger or a file is missing, re-applies favourites from the personal database and
 * writes the versions back. The other fetches update info and signals updateHandler on the main
 * thread, which sets tile visibility, offers an update, downloads the package into dataPath,
 * checks its package name and signatures and opens the system installer. The "canonInfo"
 * preferences hold the consent flag, subject name, lookAnswer and the downloaded package's
 * version.
 */
package win.erjiankaoshi.moye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appuadate.UpdateInfo;
import com.appuadate.UpdateInfoService;
import com.sharenote.db.DBController;
import com.sharenote.db.ExercisesDao;
import com.sharenote.db.ExerciseszhentiDao;
import com.sharenote.db.ExerciseszhentimoniDao;
import com.sharenote.db.personal.CollectionBean;
import com.sharenote.db.personal.CollectionDao;
import com.sharenote.db.personal.DBControllerPersonal;
import com.sharenote.utils.DBUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import win.erjiankaoshi.moye.bean.ExercisesBean;

public class MainActivity extends Activity implements OnClickListener {
	
	private ImageView left;
    private TextView title;
    private ImageView subject_image;
    private ImageView practice_image;
    private ImageView notice_image;
    private ImageView keynote_image;
    private ImageView collection_image;
    private ImageView search_image;
    private ImageView guide_image;
    private ImageView personal_image;
    private TextView aboutMeTextView;
    
    //隐私政策
    private LinearLayout layout_yinsi;
    //模拟考试
    private LinearLayout layout_monikaoshi;
    //真题训练
    private LinearLayout layout_zhenti;
	//个人学习
    private LinearLayout personal_layout;
    
    private LinearLayout noteLayout;
    private LinearLayout videoLayout;
    
    private Context mContext;
    
    //本地DB版本
    private final int VS1 = 39;
    /**
     * Together with VS1, the data versions of the databases bundled in raw; copyRawDB recopies a
     * database whenever its bundled number is larger than the one read from version.txt.
     */
    private final int VS2 = 39;
    /**
     * Filled by getDataVersion from version.txt; they stay 0 when the file is missing or
     * unreadable, which makes copyRawDB copy both databases.
     */
    private int version1 = 0;
    private int version2 = 0;
    private int version3 = 0;
    private int version4 = 0;
    
    /**
     * Overlay shown from the worker thread through runOnUiThread while the main database is
     * copied, and hidden again on success or failure.
     */
    private LinearLayout loading;

    //本地保存APK的路径
    public static final String APK_INSTALL_PATH = MainApplication.getIns().getAppDataDir();

    /**
     * App-specific external folder where the downloaded package is written as erjianbaodian.apk;
     * onCreate and downFile both create it when absent.
     */
    public static String dataPath = MainApplication.getIns().getExternalFilesDir(null).getAbsolutePath()+"/erjian";
    public static String webUrl = System.getProperty("moye.webUrl", "http://www.quizapp.example");
    public static String yijianUrl = webUrl+"/erjian";
    private SharedPreferences mSharedPreferences;
    
    /**
     * With "free" the personal study tile stays hidden; updateHandler shows it for any other
     * value. Nothing in this file assigns it.
     */
    public static String isPay = "free";
    /**
     * Set by isNeedUpdate from the server's isVideo field and readable by other screens.
     */
    public static boolean isVideo;

    /**
     * Reloaded from the "lookAnswer" preference on every onResume, default 0.
     */
    public static int lookAnswer = 0;
    
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  AboutMeActivity.isAgree = true;
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.activity_main);
	  mContext = this;
	  left = (ImageView)findViewById(R.id.left);
	  title = (TextView)findViewById(R.id.title);
	  subject_image = (ImageView)findViewById(R.id.subject_image);
	  practice_image = (ImageView)findViewById(R.id.practice_image);
	  collection_image = (ImageView)findViewById(R.id.collection_image);
	  search_image = (ImageView)findViewById(R.id.search_image);
	  guide_image = (ImageView)findViewById(R.id.guide_image);
	  personal_image = (ImageView)findViewById(R.id.personal_image);
	  aboutMeTextView = (TextView)findViewById(R.id.about_me);
	  videoLayout = (LinearLayout)findViewById(R.id.search_layout);
	  noteLayout = (LinearLayout)findViewById(R.id.notice_layout);
	  notice_image = (ImageView)findViewById(R.id.notice_image);
	  keynote_image = (ImageView)findViewById(R.id.keynote_image);
	  
	  layout_yinsi = (LinearLayout)findViewById(R.id.layout_yinsi);
	  layout_monikaoshi = (LinearLayout)findViewById(R.id.layout_monikaoshi);
	  layout_zhenti = (LinearLayout)findViewById(R.id.layout_zhenti);
	  personal_layout = (LinearLayout)findViewById(R.id.personal_layout);
	  
	  layout_zhenti.setOnClickListener(this);
	  layout_monikaoshi.setOnClickListener(this);
	  layout_yinsi.setOnClickListener(this);
	  aboutMeTextView.setOnClickListener(this);
	  
	  loading = (LinearLayout)findViewById(R.id.loading);
	  
	  notice_image.setOnClickListener(this);
	  subject_image.setOnClickListener(this);
	  practice_image.setOnClickListener(this);
	  collection_image.setOnClickListener(this);
	  search_image.setOnClickListener(this);
	  guide_image.setOnClickListener(this);
	  personal_image.setOnClickListener(this);
	  keynote_image.setOnClickListener(this);
	  left.setOnClickListener(this);
	  //个人学习没有开通权限则不可见
	  personal_layout.setVisibility(View.GONE);

	  // mkdirs also creates any missing parent folders of dataPath.
	  File file = new File(dataPath);
      if (!file.exists()) {
           file.mkdirs();
      }

	  //获取离线数据版本
	  new Thread(new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread because it reads version.txt and may copy whole databases;
			// its UI changes go through runOnUiThread.
			getDataVersion();
		}
	  }).start();
	   
	   //获取APP版本
        new Thread(){
   		 @Override
		 public void run() {
   			 try {
				 UpdateInfoService updateInfoService = new UpdateInfoService(MainActivity.this);
				 // This runs on a worker thread; the result is handed to updateHandler so that view
				 // changes happen on the main thread. If this fails, info stays null and updateHandler
				 // is never signalled.
				 info = updateInfoService.getUpDateInfo();
				 updateHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
   	 }.start();
   	 
   	 // Opened after the threads start but before onResume, which needs it in getName.
   	 mSharedPreferences = mContext.getSharedPreferences("canonInfo", Context.MODE_PRIVATE);
     int yinsi = mSharedPreferences.getInt("yinsi",0);
     // A missing "yinsi" key reads as 0, so consent counts as not recorded and the AboutMe screen
     // opens on top. Nothing in this file writes the key.
     if(yinsi<1){
    	 Intent intent = new Intent();
         intent.setClass(MainActivity.this, AboutMeActivity.class);
         startActivity(intent);
     }
     
     closeAndroidPDialog();
	 }
	
	private UpdateInfo info;
	/**
	 * Created as a field of the activity, so it is bound to the main thread and handleMessage may
	 * touch views. Only message 0 is sent and its content is ignored.
	 */
	private Handler updateHandler = new Handler(){
       @Override
		public void handleMessage(Message msg) {
    	   if("free".equals(isPay)){
    		  personal_layout.setVisibility(View.GONE);
    	   }else{
    		   personal_layout.setVisibility(View.VISIBLE);
    	   }
    	   
    	   // Non-null only after down stored the server version of a fully downloaded package.
    	   String appVersion = getAppVersion();
           //已下载最新版本但尚未安装
           if(null!=appVersion&&Float.parseFloat(appVersion)==Float.parseFloat(info.getVersion())&&Float.parseFloat(appVersion)!=Float.parseFloat(getVersion())){
             update();
           }else if(isNeedUpdate()){
             //有新版本
             showUpdateDialog();
           }
		}
    };
   
  /*
   * 是否需要更新
   */
	  private boolean isNeedUpdate() {
		  // Only the exact value "video" shows the video and notice tiles; any other value hides
		  // both.
		  if("video".equals(info.getIsVideo())){
			  isVideo = true;
			  videoLayout.setVisibility(View.VISIBLE);
			  noteLayout.setVisibility(View.VISIBLE);
		  }else{
			  isVideo = false;
			  videoLayout.setVisibility(View.GONE);
			  noteLayout.setVisibility(View.GONE);
		  }
		  String sversion = info.getVersion();
		  String nowVersion = getVersion();
		  // Versions are compared part by part as numbers, so "1.10" counts as higher than "1.9".
		  String[] serverParts = sversion.split("\\.");
		  String[] nowParts = nowVersion.split("\\.");
		  // Missing parts count as 0. Example: server "2.10" vs installed "2.9" gives 10 > 9, so
		  // true; server "2.3" vs "2.3.1" gives 0 < 1 at the third part, so false; equal versions
		  // fall through to false.
		  for (int i = 0; i < Math.max(serverParts.length, nowParts.length); i++) {
		   int s = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
		   int n = i < nowParts.length ? Integer.parseInt(nowParts[i]) : 0;
		   if (s != n) {
		    return s > n;
		   }
		  }
		  return false;
		 }
	  
	  private String getVersion() {
			 try {
			  return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			 } catch (PackageManager.NameNotFoundException e) {
			  e.printStackTrace();
			  // Text fallback when this app's own package info cannot be read.
			  return "版本号未知";
			 }
	  }
	  
	  private void showUpdateDialog(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setIcon(android.R.drawable.ic_dialog_info);
		  builder.setTitle("请升级APP至版本"+info.getVersion());
		  builder.setMessage(info.getDescription());
		  //当点确定按钮时从服务器上下载 新的apk 然后安装
		  builder.setCancelable(false);
		  builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    // The download starts only when external storage reports MEDIA_MOUNTED; otherwise a
		    // toast is shown and nothing is fetched.
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		     downFile(info.getUrl());
		    }else{
		     Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
		    }
		   }
		  });
		  builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  AlertDialog alert = builder.create();
		  alert.show();
	  }
	  
   /**
    * Shared between the download thread, which updates progress, and down, which closes it on the
    * main thread.
    */
   private ProgressDialog pBar;
	  //从服务器中下载APK
	  void downFile(final String url){
		
		// Recreated here as the folder may have been removed after onCreate.
		File file = new File(dataPath);
	    if (!file.exists()) {
	         file.mkdirs();
	    }
		  pBar = new ProgressDialog(this);
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgress(0);
			// Not cancelable, so the bar stays until down or a caught error dismisses it.
			pBar.setCancelable(false);

			pBar.show();
	      new Thread(){
	         public void run(){
	             HttpClient client = new DefaultHttpClient();
	          HttpGet get = new HttpGet(url);
	          HttpResponse response;
	          InputStream is = null;
	          FileOutputStream fileOutputStream = null;
	          try {
	           response = client.execute(get);
	           HttpEntity entity = response.getEntity();
	            // The entity's declared length becomes the bar maximum, so progress is shown in
	            // bytes.
	            int length = (int) entity.getContentLength();   //获取文件大小
	            pBar.setMax(length);                            //设置进度条的总长度
	            is = entity.getContent();
	            if (is != null) {
	                 File apkFile = new File(dataPath, "erjianbaodian.apk");

	             fileOutputStream = new FileOutputStream(apkFile);

	                 // Reads go through a 10000-byte buffer; process is the running total of bytes
	                 // actually read, since read may return fewer than the buffer holds.
	                 byte[] b = new byte[10000];
	                 int ch = -1;
	                 int process = 0;
	                 while ((ch = is.read(b)) != -1) {
	                  fileOutputStream.write(b, 0, ch);
	                  process += ch;
	                  pBar.setProgress(process);       //实时更新进度
	                 }

	             }
	            fileOutputStream.flush();
	             if(fileOutputStream!=null){
	              fileOutputStream.close();
	             }
	             // Reached only after the whole stream was copied; on a caught error the bar is
	             // dismissed and down is skipped, so no version is stored.
	             down();
	          } catch (ClientProtocolException e) {
	           e.printStackTrace();
	           pBar.dismiss();
	          } catch (IOException e) {
	           e.printStackTrace();
	           pBar.dismiss();
	          } finally {
	           try {
	            // Runs on both paths; closing the already closed output stream again has no
	            // effect.
	            if (fileOutputStream != null) fileOutputStream.close();
	            if (is != null) is.close();
	           } catch (IOException e) {
	            e.printStackTrace();
	           }
	          }

	         }
	     }.start();

	  }

	private void down(){
	   // Posted to updateHandler so the bar and the install intent are handled on the main thread.
	   updateHandler.post(new Runnable(){
       @Override
		public void run() {
           pBar.cancel();
           // The server version is stored only after the whole body has been written, and updateHandler
           // reads this value later to find a downloaded but uninstalled package.
           setAppVersion(info.getVersion());
           update();
		}
      });
  }

   /**
    * Opens the system installer for the downloaded package in dataPath; reached both after a fresh
    * download and when updateHandler finds a stored but uninstalled version.
    */
   void update(){
	   String fileName ="erjianbaodian.apk";
	   Intent intent = new Intent(Intent.ACTION_VIEW);
       File file = new File(dataPath, fileName);
       // The file is checked before any install intent is sent; on a mismatch it is deleted and
       // the stored version is cleared, so the next updateHandler run does not treat it as a pending
       // install.
       if (!hasSameSignature(file)) {
    	   file.delete();
    	   setAppVersion(null);
    	   Toast.makeText(MainActivity.this, "安装包校验失败，请重新下载", Toast.LENGTH_SHORT).show();
    	   return;
       }
	   // Makes the file world-readable for the installer, which matters on the older path that
	   // passes a plain file URI.
	   setPermission(file.getAbsolutePath());
       Uri apkUri;
       // From Android N a file URI in an intent raises an error, so a content URI from the
       // FileProvider is used; the authority string must match the provider declared for the app.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         //授予临时读写权限
	         apkUri = FileProvider.getUriForFile(this, "win.erjiankaoshi.moye.fileProvider",file);
	         intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	         intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
       } else {
    	   apkUri = Uri.fromFile(file);
    	   // Older path: the intent gets a new task flag and a plain file URI.
    	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       }
       intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
	   startActivity(intent);
}
	/*
	 * 安装包的包名和签名须与当前应用一致
	 */
	private boolean hasSameSignature(File apkFile) {
		// Each failure case returns false, so update deletes the file and clears the stored
		// version.
		try {
			if (!apkFile.exists()) {
				return false;
			}
			PackageManager pm = getPackageManager();
			// Parses the package file itself; null means it could not be read as a package.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installedInfo.signatures;
			if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
				return false;
			}
			// Compared as sets, so order and duplicates do not matter. Example: archive {A} vs
			// installed {A, B} is false; {A, B} vs {B, A} is true.
			return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts chmod as a separate process without waiting for it or checking its exit status;
	 * errors are only logged.
	 */
	private static void setPermission(String filePath) {
	    String command = "chmod 644 " + filePath;
	    Runtime runtime = Runtime.getRuntime();
	    try {
	        runtime.exec(command);
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the title shows a subject chosen on another screen.
		getName();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * When consumeKeys is true the key listener swallows every key, back included, so only the
	 * buttons or an outside touch close the dialog; both callers pass true.
	 */
	private void showDialog(final boolean consumeKeys){
		final Dialog exitDialog = new Dialog(this,R.style.dialog);
		exitDialog.setContentView(R.layout.my_dialog);
		
		((TextView)exitDialog.findViewById(R.id.dialog_content)).setText("您要退出应用吗？");
		Button btn_yes = (Button)exitDialog.findViewById(R.id.dialog_sure);
		Button btn_no = (Button)exitDialog.findViewById(R.id.dialog_cancle);
		btn_yes.setText("退出");
		btn_no.setText("继续");
		btn_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				MainActivity.this.finish();
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return consumeKeys;
			}
		});
		
		exitDialog.show();
	}
	
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing; only "退出" in the dialog finishes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialog(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each tile starts one screen; the browsing screens get isCollection false. Both exam
		// tiles open ZhentiClassActivity and differ only in mode: 0 from layout_monikaoshi, 1 from
		// layout_zhenti.
		switch (v.getId()) {
		  case R.id.about_me:
			intent = new Intent(MainActivity.this,AboutMeActivity.class);
			startActivity(intent);
			break;
           case R.id.left:
        	showDialog(true);
           break;
           case R.id.subject_image:
       		   intent = new Intent(MainActivity.this,ClassActivity.class);
       		   intent.putExtra("isCollection", false);
        	   startActivity(intent);
        	  break;
           case R.id.notice_image:
        	   intent = new Intent(MainActivity.this,NoticeActivity.class);
        	   startActivity(intent);
         	  break;
           case R.id.practice_image:
         		intent = new Intent(MainActivity.this,PracticeActivity.class);
         		intent.putExtra("isCollection", false);
         	   startActivity(intent);
         	  break;
           case R.id.collection_image:
         		intent = new Intent(MainActivity.this,CollectionActivity.class);
         	   startActivity(intent);
         	  break;
           case R.id.search_image:
         		intent = new Intent(MainActivity.this,SearchActivity.class);
         	   startActivity(intent);
         	  break;
           case R.id.keynote_image:
         	   intent = new Intent(MainActivity.this,SuggesActivity.class);
         	   startActivity(intent);
         	  break;
           case R.id.guide_image:
        	    intent = new Intent(MainActivity.this,DagangPracticeActivity.class);
        	    intent.putExtra("isCollection", false);
        	 	intent.putExtra("isGuide", true);
         		startActivity(intent);
         	  break;
           case R.id.personal_image:
         		intent = new Intent(MainActivity.this,PersonalActivity.class);
         		startActivity(intent);
         	  break;
           case R.id.layout_monikaoshi:
       		    intent = new Intent(MainActivity.this,ZhentiClassActivity.class);
       		    intent.putExtra("mode", 0);
       		    intent.putExtra("isCollection", false);
         		startActivity(intent);
        	  break;
           case R.id.layout_zhenti:
          	 intent = new Intent(MainActivity.this,ZhentiClassActivity.class);
          	 intent.putExtra("mode", 1);
          	 intent.putExtra("isCollection", false);
          	 startActivity(intent);
              break;
           case R.id.layout_yinsi:
         		intent = new Intent(MainActivity.this,AboutMeActivity.class);
         		startActivity(intent);
              break;  
        default:
			break;
		}
	}

	/**
	 * 首次打开应用时，复制raw中DB到对应目录
	 */
	private void copyRawDB(){
		// Runs on the getDataVersion worker thread, so views are only touched through
		// runOnUiThread.
		JSONObject obj = new JSONObject();
		try {
			//首次打开或离线数据版本有更新
			if(VS1>version1||!isExist(DBUtils.DB_PATH+"erjian_canon.db")){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.VISIBLE);
					}
				});
			    DBUtils.copyRawDBToApkDb(this, R.raw.erjian_canon, DBUtils.DB_PATH,
						"erjian_canon.db", true);
				//重写收藏数据
				reWriteCollection();
			}
			// The personal database is copied only on its own version rise or when missing, so
			// favourites recorded there survive a main database update.
			if(VS2>version2||!isExist(DBUtils.DB_PATH+"erjian_canon_personal.db")){
				DBUtils.copyFilesFromRaw(this, R.raw.erjian_canon_personal, "erjian_canon_personal.db",
						DBUtils.DB_PATH);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
			// The versions are saved only after both copies finish; any exception skips the write,
			// so the copy is retried next start.
			obj.put("version1",VS1);
			obj.put("version2",VS2);
			writeSDFile(obj.toJSONString());
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * 判断文件是否存在
	 * @param name 文件路径
	 * @return 存在返回true
	 */
	private boolean isExist(String name){
		// Works for files and folders alike; the result is the file's existence at the moment of
		// the call.
		File file = new File(name);
		if(file.exists())
			return true;
		else
			return false;
	}
	
	/*
	 * 通过反射关闭Android P上的隐藏API警告弹窗
	 */
	private void closeAndroidPDialog(){
		// The two reflective steps sit in separate try blocks, so a platform lacking either class,
		// method or field only logs and onCreate continues.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
		
		Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
		declaredConstructor.setAccessible(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getName(){
		// A null name means first use: the default subject and label 10000 are written
		// synchronously with commit.
		String name = mSharedPreferences.getString("name", null);
		lookAnswer = mSharedPreferences.getInt("lookAnswer",0);
		if(name==null){
			title.setText("建设工程施工管理");
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("name", "建设工程施工管理");
			editor.putLong("label", 10000);
			editor.commit();
		}else{
			title.setText(name);
		}
        // isAgree is set true in onCreate; when the returning screen has cleared it, this screen
        // closes as well.
        if(!AboutMeActivity.isAgree){
        	finish();
        }
	}
	
	private String getAppVersion(){
		// Null until down stores a version, and set back to null when the signature check fails.
		return mSharedPreferences.getString("appversion", null);
	}
	
	private void setAppVersion(String appversion){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("appversion", appversion);
		editor.commit();
	}


	/**
	 * Reads version.txt in the app data folder as JSON and always ends by calling copyRawDB,
	 * whether the file existed or parsed.
	 */
	public void getDataVersion(){
		try {
			//读取本地保存的离线数据版本
			String filePath = DBUtils.APK_INSTALL_PATH + "/version.txt";
			File file = new File(filePath);
			String result = "";
			if (file.exists()) {
				RandomAccessFile f;
				long len = file.length();
				int size = (int) len;
				MappedByteBuffer buf = null;
				try {
					f = new RandomAccessFile(file, "r");
					// The mapping stays readable after the file is closed, as a mapped buffer does
					// not depend on its channel being open.
					buf = f.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
					f.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// get fills a size-byte array and advances the position to size; flip then sets
				// the limit to size and position to 0, so decode reads the whole file.
				ByteBuffer buffer = buf.get(new byte[size]);
				Charset charset = Charset.forName("UTF-8");
				buffer.flip();
				result = charset.decode(buffer).toString();
				try {
					JSONObject  json = JSON.parseObject(result);
					if(json!=null) {
						// getIntValue returns 0 for an absent key, so a partial file still forces
						// copying of any missing version.
						version1 = json.getIntValue("version1");
						version2 = json.getIntValue("version2");
						version3 = json.getIntValue("version3");
						version4 = json.getIntValue("version4");
					}
				} catch (Exception e) {
				}
			}
			copyRawDB();
		} catch (Exception e) {
		}
	}

	/**
	 * FileWriter truncates the file, so each call replaces the whole content with the given JSON.
	 */
	public void writeSDFile(String content) {
		String filePath = DBUtils.APK_INSTALL_PATH + "/version.txt";
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileWriter fw = new FileWriter(filePath)) {
				fw.write(content);
				fw.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each stored collection row names its table: "zhenti", "zhentimoni", or anything else for the
	 * general exercise table. The row's exercise id is looked up there and its fav set to 1. An
	 * exception logs and stops the remaining rows.
	 */
	private void reWriteCollection() {
		try {
			CollectionDao collectionDao = DBControllerPersonal.getDaoSessionPersonal("erjian_canon_personal.db").getCollectionDao();
			List<CollectionBean> list = collectionDao.queryBuilder().list();
			for(int i=0;i<list.size();i++) {
				if("zhenti".equals(list.get(i).getName())) {
					ExerciseszhentiDao dao = DBController.getDaoSession("erjian_canon.db").getExerciseszhentiDao();
					List<ExercisesBean> matches = dao.queryBuilder().where(ExercisesDao.Properties.id.eq(list.get(i).getExercises())).list();
					// A collected exercise id that no longer exists in the new database is skipped.
					if(matches.isEmpty()) continue;
					ExercisesBean bean = matches.get(0);
					// The change is written back with update so the flag persists in
					// erjian_canon.db.
					bean.setFav(1L);
					dao.update(bean);
				}else if("zhentimoni".equals(list.get(i).getName())) {
					ExerciseszhentimoniDao dao = DBController.getDaoSession("erjian_canon.db").getExerciseszhentimoniDao();
					List<ExercisesBean> matches = dao.queryBuilder().where(ExercisesDao.Properties.id.eq(list.get(i).getExercises())).list();
					if(matches.isEmpty()) continue;
					ExercisesBean bean = matches.get(0);
					bean.setFav(1L);
					dao.update(bean);
				}else{
					// Any other name, null included, goes to the general exercise table.
					ExercisesDao dao = DBController.getDaoSession("erjian_canon.db").getExercisesDao();
					List<ExercisesBean> matches = dao.queryBuilder().where(ExercisesDao.Properties.id.eq(list.get(i).getExercises())).list();
					if(matches.isEmpty()) continue;
					ExercisesBean bean = matches.get(0);
					bean.setFav(1L);
					dao.update(bean);
				}
			}
		}catch(Exception e) {
			Log.e("重新更新收藏数据：",""+e);
		}
	}
	
}
