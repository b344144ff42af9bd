/*
 * Application-wide state holder created once per process: at startup it configures the image
 * loader, sets up the storage folders and registers the WeChat API object kept in the static
 * wxApi. The static path fields are filled by createFolder and read from elsewhere. The instance
 * fields hold user and session values (token, ID, profile strings, cover paths) behind plain
 * getters and setters, reached by casting getApplicationContext(), as CoverActivity does for the
 * cover paths.
 */
package com.velvolix.casting.activity;

import android.app.Application;

import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.image.ImageLoaderConfig;
import com.velvolix.casting.util.ConsTants;
import com.velvolix.casting.util.FileUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Map;

public class BaseApplication extends Application {
    /**
     * These static paths are set once by createFolder during onCreate; SAVE_PATH is the Casting
     * root and the image, voice and file paths are its subfolders.
     */
    public static String SAVE_PATH;
    public static String IMAG_PATH;
    public static String VOICE_PATH;
    public static String FILE_PATH;
    public static String BROAD_PATH;

    public static String WX_APP_ID = "YOUR_WX_APP_ID"; //公众帐号
    public static String WX_SECRECT = "YOUR_WX_SECRET";  //公众帐号密码

    private LoginData loginData;
    private String qCloudSign = "";
    private String mReCordPath = "";
    /**
     * Created and registered in onCreate, so it is null until the application has started.
     */
    public static IWXAPI wxApi;
    private int wxFlag = 0;
    private boolean isHasNew = false;
    private boolean isHaSys = false;

    public boolean isHaSys() {
        return isHaSys;
    }

    public void setHaSys(boolean isHaSys) {
        this.isHaSys = isHaSys;
    }

    public boolean isHasNew() {
        return isHasNew;
    }

    public void setHasNew(boolean isHasNew) {
        this.isHasNew = isHasNew;
    }

    public int getWxFlag() {
        return wxFlag;
    }

    public void setWxFlag(int wxFlag) {
        this.wxFlag = wxFlag;
    }


    public String getmReCordPath() {
        return mReCordPath;
    }

    public void setmReCordPath(String mReCordPath) {
        this.mReCordPath = mReCordPath;
    }

    /**
     * Six slots, null by default; CoverActivity copies every entry and maps its six marker slots
     * onto indexes 0 to 5, so an array passed to setCoverPath needs at least six entries.
     */
    private String[] coverPath = new String[6];

    public String[] getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String[] coverPath) {
        // The array is stored as given, not copied, so later changes the caller makes to it show
        // through here.
        this.coverPath = coverPath;
    }

    public String getqCloudSign() {
        return qCloudSign;
    }

    public void setqCloudSign(String qCloudSign) {
        this.qCloudSign = qCloudSign;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化
        ImageLoaderConfig.initImageLoader(this, ConsTants.BASE_IMAGE_CACHE);
        // createFolder runs before any activity starts, so the static paths are ready when screens
        // read them; registerApp then uses the same app ID the API object was created with.
        createFolder();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
    }

    /*注册token*/

    private String MyToken = "";

    public String getMyToken() {
        return MyToken;
    }

    public void setMyToken(String myToken) {
        MyToken = myToken;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }


    //String apiKey
    private String ApiKey = "";
    //String userID      用户ID
    private String UserID = "";
    //string Version 版本号
    private String Version = "1";
    //是否第一次登陆
    private Boolean isFirstLogin = true;
    private String Photo = "";
    //是否认证
    private String IsCertification = "";
    private String UserName = "";
    //性别
    private String Sex = "";

    //公开范围
    private String Visibility = "";
    //QQ视频地址
    private String QqVideoUrl = "";


    public String getVisibility() {
        return Visibility;
    }


    public void setVisibility(String visibility) {
        Visibility = visibility;
    }

    public String getQqVideoUrl() {
        return QqVideoUrl;
    }

    public void setQqVideoUrl(String qqVideoUrl) {
        QqVideoUrl = qqVideoUrl;
    }


    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getIsCertification() {
        return IsCertification;
    }

    public void setIsCertification(String isCertification) {
        IsCertification = isCertification;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public Boolean getIsFirstLogin() {
        // Derived from the token alone: a null or empty token gives true and any stored token
        // gives false, whatever setIsFirstLogin stored.
        if (this.MyToken == null || this.MyToken.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsFirstLogin(Boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public static Map<String, Long> map;

    public static IWXAPI getWxApi() {
        return wxApi;
    }


    private void createFolder() {
        // 设置SD卡数据默认保存路径
        if (IMAG_PATH == null) {
            SAVE_PATH = FileUtils.getSDPath();
            if (SAVE_PATH == null) {
                // 这里可以进行提示用户没有SD卡
                SAVE_PATH = getFilesDir().toString();
            }
            // For example, an SD path of /sdcard gives images under /sdcard/Casting/plotimage.
            SAVE_PATH = SAVE_PATH + File.separator + "Casting";
            IMAG_PATH = SAVE_PATH + File.separator + "plotimage";
            VOICE_PATH = SAVE_PATH + File.separator + "plotvoice";
            FILE_PATH = SAVE_PATH + File.separator + "plotfile";

            /* 首次启动创建文件夹 */
            if (!FileUtils.isFileExists(IMAG_PATH)) {
                FileUtils.createDirFile(IMAG_PATH);
            }
            if (!FileUtils.isFileExists(VOICE_PATH)) {
                FileUtils.createDirFile(VOICE_PATH);
            }
            if (!FileUtils.isFileExists(FILE_PATH)) {
                FileUtils.createDirFile(FILE_PATH);
            }
        }

    }

}
