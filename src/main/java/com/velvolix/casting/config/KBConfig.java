/*
 * Maps each login, video, NewFans, Comment, Parise and Bunding setting to a fixed preference key
 * and forwards every read and write to KBSpreferences, so callers never handle the key strings.
 * String settings read back as null until set, or while the store is not initialized. The two
 * video flags default to true and the four Bunding flags default to false, depending on which
 * KBSpreferences getter each one uses. Setters write straight through, so
 * KBSpreferences.initPreferences must run before any of them.
 */
package com.velvolix.casting.config;

public class KBConfig {
	
	
	
    /**
     * Changing any of these key strings orphans values already stored under the old key, because
     * getters only ever look up the current one.
     */
    private static final String LOGIN_USER_ID = "UserId";
    private static final String LOGIN_USER_PSW = "UserPsw";
    private static final String LOGIN_USER_Email_Address = "UserEmailAddress";
    private static final String LOGIN_USER_PHONE = "UserPhone";
    private static final String LOGIN_USER_TYPE = "UserType";
    private static final String LOGIN_USER_WX = "UserWx";
    
    
    
    /**
     * Both video keys are read with getBooleanVideoValue, so they count as true until setSaveVideo
     * or setAutoPlay stores false.
     */
    private static final String AUTO_PLAY = "Auto_Play";
    private static final String SAVE_VIDEO = "Save_Video";
    
    /**
     * These three keys hold strings, not booleans, so getNewFans, getComment and getParise return
     * null until a value is written.
     */
    private static final String NEW_FANS = "New_Fans";
    private static final String COMMENT = "Comment";
    private static final String PARISE = "Parise";
    
    /**
     * Read through getBooleanValue, which yields false both for a missing key and for an
     * uninitialized store.
     */
    private static final String PHONE_BUNDING = "Phone_Bunding";
    private static final String WB_BUNDING = "WB_Bunding";
    private static final String WX_BUNDING = "WX_Bunding";
    private static final String QQ_BUNDING = "QQ_Bunding";
    
    
    
    /**
     * Uses the same string path as the login keys, but clearAllLoginConfig leaves both of these
     * keys untouched.
     */
    private static final String FIRST_INSTALL = "First_Install";
    private static final String BUINDING_PHONE_CANTACTS = "Bunding_Phone_Cantacts";
    
    
    /**
     * Null here can mean either that nothing was stored or that KBSpreferences has no store yet;
     * the result alone does not tell which.
     */
    public static String getFirstInstall() {
		return KBSpreferences.getStringValue(KBConfig.FIRST_INSTALL);
	}
    public static String getBundingPhoneCantacts() {
		return KBSpreferences.getStringValue(BUINDING_PHONE_CANTACTS);
	}
    
    public static String getUserId() {
		return KBSpreferences.getStringValue(LOGIN_USER_ID);
	}
    public static String getUserPsw() {
		return KBSpreferences.getStringValue(LOGIN_USER_PSW);
	}
    public static String getUserType() {
    	return KBSpreferences.getStringValue(LOGIN_USER_TYPE);
	}
    public static String getUserPhone() {
    	return KBSpreferences.getStringValue(LOGIN_USER_PHONE);
	}
    public static String getUserWx() {
    	return KBSpreferences.getStringValue(LOGIN_USER_WX);
	}
    public static String getUserEmailAddress() {
		return KBSpreferences.getStringValue(LOGIN_USER_Email_Address);
	}
    
    
    /**
     * The primitive result is boxed, so this Boolean is never null; an unset key gives true.
     */
    public static Boolean getSaveVideo(){
    	
    	return KBSpreferences.getBooleanVideoValue(SAVE_VIDEO);
    }
    
    public static Boolean getAutoPlay(){
    	
    	return KBSpreferences.getBooleanVideoValue(AUTO_PLAY);
    }
    
    
    
    public static String getNewFans(){
    	
    	return KBSpreferences.getStringValue(NEW_FANS);
    } 
    
    public static String getComment(){
    	
    	return KBSpreferences.getStringValue(COMMENT);
    }
    
    public static String getParise(){
    	
    	return KBSpreferences.getStringValue(PARISE);
    }
    
    public static Boolean getPhoneBunding(){
    	return KBSpreferences.getBooleanValue(PHONE_BUNDING);
    }
    
    public static Boolean getWBBunding(){
    	return KBSpreferences.getBooleanValue(WB_BUNDING);
    }
    
    public static Boolean getWXBunding(){
    	return KBSpreferences.getBooleanValue(WX_BUNDING);
    }
	
    public static Boolean getQQ_Bunding(){
    	return KBSpreferences.getBooleanValue(QQ_BUNDING);
    }
    
    /**
     * Commits synchronously inside KBSpreferences and throws NullPointerException if
     * initPreferences has not run, because the setter there does not check its handle.
     */
    public static void setFirstInstall(String firstInstall){
    	KBSpreferences.setStringValue(KBConfig.FIRST_INSTALL,firstInstall);
    }
    
    public static void setBundingPhoneCantacts(String number){
    	KBSpreferences.setStringValue(KBConfig.BUINDING_PHONE_CANTACTS,number);
    }
    
    
    
    
    public static void setUserId(String userId){
    	KBSpreferences.setStringValue(LOGIN_USER_ID,userId);
    }
    
    public static void setUserPsw(String psw){
    	KBSpreferences.setStringValue(LOGIN_USER_PSW,psw);
    }
    
    public static void setUserType(String type){
    	KBSpreferences.setStringValue(LOGIN_USER_TYPE,type);
    }
    
    public static void setUserPhone(String phone){
    	KBSpreferences.setStringValue(LOGIN_USER_PHONE,phone);
    }
    
    public static void setUserWx(String wx){
    	KBSpreferences.setStringValue(LOGIN_USER_WX,wx);
    }
    
    public static void setUserEmailAddress(String emailAddress){
    	KBSpreferences.setStringValue(LOGIN_USER_Email_Address,emailAddress);
    }
    
    public static void setSaveVideo(boolean savevideo){
    	KBSpreferences.setBooleanValue(SAVE_VIDEO,savevideo);
    }
    
    public static void setAutoPlay(boolean autoplay){
    	KBSpreferences.setBooleanValue(AUTO_PLAY,autoplay);
    }
    
    public static void setNewFans(String newfans){
    	KBSpreferences.setStringValue(NEW_FANS,newfans);
    }
    
    public static void setComment(String comment){
    	KBSpreferences.setStringValue(COMMENT,comment);
    }
    
    public static void setParise(String parise){
    	KBSpreferences.setStringValue(PARISE,parise);
    }
    
    /**
     * Overwrites the six login keys instead of deleting them, so their getters no longer return
     * null afterwards. Each setter commits on its own, giving six separate writes. Video, Bunding,
     * FirstInstall and the other non-login keys keep their values.
     */
    public static void clearAllLoginConfig(){
    	KBConfig.setUserId("");
        KBConfig.setUserPsw("");
        KBConfig.setUserEmailAddress("");
        KBConfig.setUserPhone("");
        KBConfig.setUserType("");
        KBConfig.setUserWx("");
    }
    
}
