/*
 * Splash screen that picks its background from a picture downloaded on an earlier launch or,
 * failing that, from the bundled image. It seeds the menu database if empty and fades the view in.
 * Half a second after the fade ends, it either auto-logs-in with the saved phone or goes straight
 * to MainActivity, passing the menu list. Meanwhile it asks the server for the current splash
 * picture URL, saves it in preferences and downloads the file if it is not cached, so the new
 * picture appears on the next launch. A button saves the background shown to the camera folder.
 */
package com.lorvilin.zwt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.entity.LoadingPicEntity;
import com.lorvilin.zwt.entity.LoginEntity;
import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.ui.MainActivity;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.DownloadLoading;
import com.lorvilin.zwt.util.FileTools;
import com.lorvilin.zwt.util.LogUtil;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends BaseActivity{
	
	
	private RelativeLayout layoutBg;
	private ImageView welcomeSd;
	private ImageView welcomeZi;
	private ImageView welcomeIcon;
	private ImageView welcomeXhs;
	private ImageView welcomeZwt;
	private ImageView welcomeBgCm;
	private List<MenuEntity> menuList;
	private MenuDB menuDB;	
	private Handler mHandler = new Handler();
	
	private ImageView downBtn;
	/**
	 * True only when a stored splash URL exists and its cached file was found in onCreate; the
	 * save button uses it together with filePath.
	 */
	private boolean picExists;
	/**
	 * Set only when a stored splash URL exists, to the cache directory plus the file name taken
	 * from that URL.
	 */
	private String filePath;
	
	/**
	 * Read from the auto_check preference; together with a non-empty saved phone, it starts the
	 * login request after the animation.
	 */
	private boolean isAuoto;
	private String userName;
	
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        View view = View.inflate(this, R.layout.activity_welcome, null);
        setContentView(view);
        
        welcomeSd = (ImageView) findViewById(R.id.welcomeSd);
		welcomeZi = (ImageView) findViewById(R.id.welcomeZi);
		welcomeIcon = (ImageView) findViewById(R.id.welcomeIcon);
		welcomeXhs = (ImageView) findViewById(R.id.welcomeXhs);
		welcomeZwt = (ImageView) findViewById(R.id.welcomeZwt);
		welcomeBgCm = (ImageView) findViewById(R.id.welcomeBgCm);
		
		downBtn=(ImageView) findViewById(R.id.downBtn);
		downBtn.setOnClickListener(clickListener);
		
		layoutBg=(RelativeLayout) findViewById(R.id.welcomeBg);
		// This is the URL saved by loadingData on an earlier run, so a picture downloaded last
		// time can be shown now.
		String urlPic=PreferenceUtil.getValue(this, "zwt", "loading_pic_url", "");
		if (!TextUtils.isEmpty(urlPic)) {
			filePath=Utility.getDiskCacheDirg(this)+File.separator+Utility.getUrlPicName(urlPic);
			picExists=FileTools.isExists(filePath);
			// The downloaded picture replaces the whole layout, so the six overlay images of the
			// default design are hidden.
			if (picExists) {
				Drawable drawable=Drawable.createFromPath(filePath);
				layoutBg.setBackgroundDrawable(drawable);
				
				welcomeSd.setVisibility(View.GONE);
				welcomeZi.setVisibility(View.GONE);
				welcomeIcon.setVisibility(View.GONE);
				welcomeXhs.setVisibility(View.GONE);
				welcomeZwt.setVisibility(View.GONE);
				welcomeBgCm.setVisibility(View.GONE);
			}else{
				// The URL is known but the file is not yet on disk, for example if its download
				// has not finished, so the bundled background is used.
				layoutBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_bg));
			}
		}else{
			layoutBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_bg));
		}
		
		menuDB=new MenuDB(this);
		menuList=menuDB.getAllMessage();
		// A null or empty table is seeded with initData and read again, so MainActivity gets the
		// seeded menu on a first run.
		if (menuList==null||menuList.isEmpty()) {
			menuDB.initData();
			menuList=menuDB.getAllMessage();
		}
		
		isAuoto=PreferenceUtil.getValue(this, "zwt", "auto_check", false);
		// The saved phone number is stored under the key taken from the _iphone string resource,
		// the same key the login paths write and clear.
		userName=PreferenceUtil.getValue(this, "zwt", getText(R.string._iphone).toString(), "");
		
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The next screen opens only after the fade has ended plus 500 ms.
				mHandler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					if (isAuoto&&!TextUtils.isEmpty(userName)) {
    						LoginData(userName);
    					}else{
    						goHome();
    					}  					
    				}
    			}, 500);				
			}
		});
        
        // Runs alongside the animation; its result changes only the stored URL and the cache, not
        // the background already set.
        loadingData();
	}
	
	/**
	 * Sends the phone number wrapped in single quotes, an empty password and the SIM's IMSI as GET
	 * query parameters to the login URL.
	 */
	private void LoginData(String phone){
		AjaxParams params=new AjaxParams();
		params.put("terminalid", "'"+phone+"'");
		params.put("passwd", "");
		params.put("simid", Utility.getIMSI(this));
		
		String url=FinalHttp.getUrlWithQueryString(Constant.LOGIN, params);
		LogUtil.e("url", url);
		MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				Object object=JsonController.getInstance().getLogin(WelcomeActivity.this, t);
				// A null parse result goes home without touching saved login data.
				if (object!=null) {
					try {
						LoginEntity entity=(LoginEntity) object;
						String code=entity.getCode();
						String key=entity.getKey();
						// Success needs code "0" and a non-empty key; key, nickname and phone are
						// then saved again. Any other code, or an exception such as a null code,
						// clears the stored login.
						if (code.equals("0")&&!TextUtils.isEmpty(key)) {
							String nickName=entity.getNickname();
							
							PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string.access_key).toString(), key);
							PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string._nickName).toString(), nickName);
							PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string._iphone).toString(), phone);
						}else{
							clearLoginInfo();
						}
					} catch (Exception e) {
						clearLoginInfo();
					}finally{
						// The finally block makes goHome run exactly once whichever branch above
						// was taken.
						goHome();
					}
				}else{
					goHome();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure also clears the login, so on the next launch the empty phone
				// skips auto-login.
				clearLoginInfo();
				goHome();
			}
		});
	}
	
	private void goHome(){
    	Bundle pBundle = new Bundle();
		// MainActivity receives the menu list under the "menu" key as a Serializable extra.
		pBundle.putSerializable("menu", (Serializable)menuList);
		openActivity(MainActivity.class,pBundle);
		defaultFinish();
	}
	
	/**
	 * Blanks the same three keys that a successful login writes.
	 */
	private void clearLoginInfo(){
		PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string.access_key).toString(), "");
		PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string._nickName).toString(), "");
		PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", getText(R.string._iphone).toString(), "");
	}
	
	private void loadingData(){
		AjaxParams params=new AjaxParams();
		// Version is always sent as "0".
		params.put("version", "0");
		
		String url=FinalHttp.getUrlWithQueryString(Constant.LOADING_PIC, params);
		LogUtil.e("url", url);
		MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Object object=JsonController.getInstance().getLoadingPic(WelcomeActivity.this, t);
				if (object!=null) {
					LoadingPicEntity entity=(LoadingPicEntity) object;
					String code=entity.getCode();
					// On code "0" the URL is saved even if empty, and an empty URL makes the next
					// launch use the bundled background; any other code clears the URL.
					if (code.equals("0")) {
						String fileUrl=entity.getFilePath();
						PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", "loading_pic_url", fileUrl);
						if (!TextUtils.isEmpty(fileUrl)) {
							// Same path formula that onCreate checks, so a file stored here is
							// found on the next launch.
							String picPath=Utility.getDiskCacheDirg(WelcomeActivity.this)+File.separator+Utility.getUrlPicName(fileUrl);
							boolean exists=FileTools.isExists(picPath);
							if (!exists) {
								downLoadingPic(fileUrl);
							}
						}
					}else{
						PreferenceUtil.saveValue(WelcomeActivity.this, "zwt", "loading_pic_url", "");
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed request leaves the stored URL as it was.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	private void downLoadingPic(String downUrl){
		// Both callbacks are empty, so nothing in this screen reacts to the download's outcome.
		new DownloadLoading(this, downUrl, new DownloadLoading.DownLoadingInterface() {
			
			@Override
			public void downImageSucessListenter(String filePath) {
			
			}
			
			@Override
			public void downImageErroListenter() {
			
			}
		}).execute();
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.downBtn:
				// An empty camera path is treated as a missing memory card.
				if (!TextUtils.isEmpty(Utility.getCameraPath())) {
					boolean fileState;
					// picExists was fixed in onCreate, so a picture downloaded during this visit
					// is not the one saved. The cached file is copied as-is under a
					// millisecond-timestamp name such as "12345.jpg".
					if (picExists) {
						fileState=FileTools.fileCopy(filePath, Utility.getCameraPath()+File.separator+System.currentTimeMillis()+".jpg");
						if (fileState) {
							showShortToast("成功保存到相册");
						}else{
							showShortToast("图片保存失败");
						}
					}else{
						// The bundled background is decoded, converted to bytes and written as a
						// new file, for example "12345.png".
						Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.welcome_bg);
						byte[] bt=Utility.Bitmap2Bytes(bmp);
						fileState=FileTools.fileCopy(Utility.getCameraPath()+File.separator+System.currentTimeMillis()+".png", bt);
						if (fileState) {
							showShortToast("成功保存到相册");
						}else{
							showShortToast("图片保存失败");
						}
					}
				}else{
					showShortToast("没有发现内存卡");
				}
				break;

			default:
				break;
			}
		}
	};
		
	@Override
    protected void onResume() {
        super.onResume();
        // JPush is told of each resume here and of each pause in onPause, keeping the two calls
        // paired across the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
