/*
 * Holds the server settings in static fields and builds API URLs from them. loadServerConfig
 * records the channel name and, if any server or push field is empty or zero, calls
 * reloadServeconfig. That reads the stored channel name back and has fillConfigByChannel fill and
 * persist the server fields. An empty channel name instead applies built-in server and push
 * defaults, which are not persisted. Every URL getter appends a path to getServerPrefix, so it
 * reflects whatever the static fields hold at call time.
 */
package com.tw.soldeno.control;

import android.text.TextUtils;
import android.util.Log;

import com.tw.soldeno.util.Logger;

import java.text.MessageFormat;

/**
 * Server configuration center
 * 
 */
public class ServerConfig {
    protected static final String TAG = ServerConfig.class.getSimpleName();
    /** Current instance */
    private static ServerConfig instance = new ServerConfig();

    /** The server ip. */
    private static String serverIp;

    /** The server port. */
    private static int serverPort;

    /** The server protocol. */
    private static String serverProtocol;

    /** The server type. */
    private static String serverType;

    /** The push server ip. */
    private static String pushServerIp;

    /** The push server port. */
    private static int pushServerPort;

    /** The push server protocol. */
    private static String pushServerProtocol;

    /** The push server type. */
    private static String pushServerType;

    /**
     * Derived by loadServerConfig from serverIp and serverPort; null until that runs.
     */
    private static String serverAddress;
    private static String serverUrl;

    public static String channelName = "";

    private ServerConfig() {

    }

    /**
     * 根据渠道编号将配置信息写入到静态成员变量。
     *
     * @param channelName --渠道名字
     * @return --true表示成功填充配置；false表示无法填充配置。
     */
    private static boolean fillConfigByChannel(String channelName) {
        // Stays true unless the channel name is empty, and decides both whether settings are saved
        // and what is returned.
        boolean needSave = true;
        Log.e(TAG, "channelName=" + channelName);
        // Either branch sets only the main server fields; the push fields keep their current
        // values and are saved as they are.
        if (!TextUtils.isEmpty(channelName)) {
            boolean isRelease = "release".equalsIgnoreCase(channelName);
            if (isRelease) {
                serverType = "test";
                serverProtocol = "http";
                serverIp = "test.service.example";
                serverPort = 80;
            } else {
                serverType = "test";
                serverProtocol = "http";
                serverIp = "test.service.example";
                serverPort = 80;
            }
        } else {
            Logger.w(TAG, "The channel name is null, fillConfigByChannel false.");
            needSave = false;
        }
        if (needSave) {
            saveServerConfig();
        }
        return needSave;
    }

    /**
     * Gets the single instance of ServerConfig.
     *
     * @return single instance of ServerConfig
     */
    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * Persists the current server and push server configuration.
     */
    private static void saveServerConfig() {
        // Each set call commits on its own, so this makes eight separate writes.
        PreferenceStore.getInstance().setStringValue("server_protocol", serverProtocol);
        PreferenceStore.getInstance().setStringValue("server_ip", serverIp);
        PreferenceStore.getInstance().setIntValue("server_port", serverPort);
        PreferenceStore.getInstance().setStringValue("server_type", serverType);
        PreferenceStore.getInstance().setStringValue("push_server_protocol", pushServerProtocol);
        PreferenceStore.getInstance().setStringValue("push_server_ip", pushServerIp);
        PreferenceStore.getInstance().setIntValue("push_server_port", pushServerPort);
        PreferenceStore.getInstance().setStringValue("push_server_type", pushServerType);
    }

    public static String getServerPrefix() {
        return MessageFormat.format("{0}://{1}:{2}", ServerConfig.serverProtocol, ServerConfig.serverIp,
                String.valueOf(ServerConfig.serverPort));
    }

    public static void loadServerConfig(String channelName) {
        // The channel name is stored before the check because reloadServeconfig reads it back from
        // preferences instead of taking it as an argument.
        PreferenceStore.getInstance().setStringValue("channel_name", channelName);
        // The reload runs whenever any of the six fields is empty or zero, which includes the
        // first call after process start, since the static fields begin as null and 0.
        if (TextUtils.isEmpty(serverProtocol) || TextUtils.isEmpty(serverIp) || 0 == serverPort ||
                TextUtils.isEmpty(pushServerIp) || TextUtils.isEmpty(pushServerProtocol) || 0 == pushServerPort) {
            reloadServeconfig(serverType);
        }
        serverAddress = serverIp + ":" + serverPort;
        serverUrl = "http://" + serverAddress;
    }

    /**
     * Reloads the server config for the stored channel name, falling back to built-in defaults.
     *
     * @param serverType the server type
     */
    public static void reloadServeconfig(String serverType) {
        // The serverType parameter shadows the static field, so it is only logged here and the
        // static one is written through the class name below.
        Logger.d(TAG, "reloadServeconfig begin, serverType: " + serverType);
        // fillConfigByChannel returns false only for an empty stored channel name, which is also
        // what a missing key yields.
        boolean isConstConfig = !fillConfigByChannel(PreferenceStore.getInstance().getStringValue("channel_name"));
        if (isConstConfig) {
            // Built-in defaults for server and push server.
            ServerConfig.serverType = "test";
            serverProtocol = "http";
            serverIp = "10.10.10.202";
            serverPort = 80;
            pushServerType = "test";
            pushServerProtocol = "https";
            pushServerIp = "10.10.10.126";
            pushServerPort = 453;
        }
        Logger.d(TAG, "reloadServeconfig end, server-type: " + serverType + ", server-info: "
                + ServerConfig.getServerPrefix());
    }

    public String getCheckVersionUrl() {
        return MessageFormat.format("{0}/api/main/queryAppVersion", this.getServerPrefix());
    }

    public String getDeleteHistoryUrl(){
        return MessageFormat.format("{0}/api/walkingaid/deleteWalkingAidReports", this.getServerPrefix());
    }

    public String getFeedBackUrl() {
        return MessageFormat.format("{0}/api/user/addFeedbackInfo", this.getServerPrefix());
    }

    public String getFindPwd() {
        return MessageFormat.format("{0}/api/user/retrievePassword", this.getServerPrefix());
    }

    public String getFindPwdSmsCode() {
        return MessageFormat.format("{0}/api/user/sendVerifyCode", this.getServerPrefix());
    }
    public String getHistoryDataUrl(){
        return MessageFormat.format("{0}/api/walkingaid/queryWalkingAidReports", this.getServerPrefix());
    }

    public String getLoginUrl(String username) {
        // username must be non-null since contains is called on it; the pattern has only {0}, so
        // username does not appear in the URL.
        if (username.contains("@")) {
            return MessageFormat.format("{0}/api/user/login", this.getServerPrefix(), username);
        }
        return MessageFormat.format("{0}/api/user/login", this.getServerPrefix(), username);
    }

    public String getPatientInfoUrl(){
        return MessageFormat.format("{0}/api/user/queryUserInfoById", this.getServerPrefix());
    }
    public String getRegisterUrl() {
        return MessageFormat.format("{0}/api/user/registerByCellphone", this.getServerPrefix());
    }

    public String getResetUserPwdUrl() {
        return MessageFormat.format("{0}/api/user/updatePassword", this.getServerPrefix());
    }

    public String getUploadUserAvatarUrl() {
        return MessageFormat.format("{0}/api/user/uploadUserAvatar", this.getServerPrefix());
    }

    public String getUserPicInfoUrl(String token, String type) {
        // MessageFormat inserts token and type by their string forms, so a null argument appears
        // as the text null in the query.
        return MessageFormat.format("{0}/adele/avatar_upload_info.json?token={1}&type={2}", this.getServerPrefix(), token, type);
    }


    public String getregistrationSmsCode() {
        return MessageFormat.format("{0}/api/user/sendVerifyCode", this.getServerPrefix());
    }

    public String logoutUrl() {
        return MessageFormat.format("{0}/api/user/logout", this.getServerPrefix());
    }

    public String getUpdatePatientInfoUrl(){
        return MessageFormat.format("{0}/api/user/updateUserInfo", this.getServerPrefix());
    }

    public String getUploadTestDataUrl(){
        return MessageFormat.format("{0}/api/walkingaid/addWalkingAid", this.getServerPrefix());
    }
}
