/*
 * Assembles the parameter maps and path fragments that callers pass to HttpApi and HttpHelper.
 * Each map builder returns a new HashMap, so callers may add keys to it freely. Most builders
 * first put the current user's token through HttpHelper. The login, code, password-reset,
 * phone-login and common builders send no token. Account and phone values pass through
 * UserManager.addCountryPrefix before they are sent. The two Object-valued builders hold File
 * values and match the Map<String, Object> that requestJson and postMultipart take.
 */
package com.seldato.book.net;

import android.text.TextUtils;

import com.seldato.book.bean.UbDevice;
import com.seldato.book.bean.UbPen;
import com.seldato.book.bean.VideoBean;
import com.seldato.book.mgr.UbApp;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {


    /**
     * Returns a path relative to the API base URL; for example, type 2 gives "sms/" plus the
     * prefixed account plus "/2".
     */
    public static String smsUrl(String account, int type) {
        return "sms/" + UserManager.addCountryPrefix(account) + "/" + type;
    }

    /**
     * 公共参数
     */
    public static Map<String, String> commonParams() {
        // Sends no token; holds only the client name and the app's version code, turned into
        // decimal text by string concatenation.
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("client", "android");
        stringStringMap.put("version", "" + AppUtils.getVersionCode(UbApp.getContext()));
        return stringStringMap;
    }

    /**
     * 登录
     */
    public static Map<String, String> login(String param, String pwd) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("account_or_phone_or_email", UserManager.addCountryPrefix(param));
        // The password key is masked when HttpHelper logs a path request.
        stringStringMap.put("password", pwd);
        return stringStringMap;
    }

    /**
     * Sends only the code, with no token.
     */
    public static Map<String, String> codeParams(String param) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("code", param);
        return stringStringMap;
    }

    /**
     * 找回密码
     */
    public static Map<String, String> resetPasswordParams(String param,
                                                          String pwd, String code) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("phone_number", UserManager.addCountryPrefix(param));
        stringStringMap.put("new_password", pwd);
        stringStringMap.put("phone_verify_code", code);
        // sms_send_type is a fixed value for each builder: 2 here, 4 in phoneLoginParams and 5 in
        // phoneSmsParams.
        stringStringMap.put("sms_send_type", "2");
        return stringStringMap;
    }

    public static Map<String, String> phoneLoginParams(String param,
                                                       String pwd, String code) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("phone_number", UserManager.addCountryPrefix(param));
        stringStringMap.put("password", pwd);
        stringStringMap.put("phone_verify_code", code);
        stringStringMap.put("sms_send_type", "4");
        return stringStringMap;
    }

    public static Map<String, String> phoneSmsParams(String param,
                                                     String code, String pwd) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("phone_number", UserManager.addCountryPrefix(param));
        stringStringMap.put("phone_verify_code", code);
        stringStringMap.put("sms_send_type", "5");
        // The password is sent only when it is non-empty; TextUtils.isEmpty treats both null and
        // "" as empty.
        if (!TextUtils.isEmpty(pwd)) {
            stringStringMap.put("password", pwd);
        }
        return stringStringMap;
    }

    public static Map<String, String> verifyCodeParams(String param) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("code", param);
        return stringStringMap;
    }

    public static Map<String, String> tokenParams() {
        HashMap<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        return stringStringMap;
    }

    public static Map<String, String> updateProfileParams(String gender,
                                                          String nickname, String cover) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("gender", gender);
        stringStringMap.put("nickname", nickname);
        // head_img_id is left out when cover is null or empty, so the update then carries only the
        // token, gender and nickname.
        if (!TextUtils.isEmpty(cover)) {
            stringStringMap.put("head_img_id", cover);
        }
        return stringStringMap;
    }

    public static Map<String, String> authParams() {
        HashMap<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        return stringStringMap;
    }

    public static Map<String, String> searchParams(String keyword) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("keyword", keyword);
        // Search and list requests both send type as "0".
        stringStringMap.put("type", "0");
        return stringStringMap;
    }

    public static Map<String, String> listParams(int page, String lastRefreshTime) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        // The page goes out as decimal text, so page 3 becomes "3"; last_refresh_time is passed
        // through unchanged.
        stringStringMap.put("page", String.valueOf(page));
        stringStringMap.put("type", "0");
        stringStringMap.put("last_refresh_time", lastRefreshTime);
        return stringStringMap;
    }

    public static Map<String, String> signParams() {
        HashMap<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        return stringStringMap;
    }

    public static Map<String, String> titleParams(String title) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("title", title);
        return stringStringMap;
    }

    public static Map<String, String> sessionParams() {
        HashMap<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        return stringStringMap;
    }


    public static Map<String, Object> fileUploadParams(String path) {
        Map<String, Object> fileMap = new HashMap<>();
        // The token goes in first and the file under "file"; the File is built from the path
        // without checking that it exists.
        HttpHelper.addTokenToObjectMap(fileMap);
        File file = new File(path);
        fileMap.put("file", file);
        return fileMap;
    }


    public static Map<String, Object> videoUploadParams(String defaultPath, VideoBean videoBean) {
        Map<String, Object> param = new HashMap<>();

        try {
            // Resource files are read from defaultPath plus the save folder plus a separator. For
            // example, defaultPath "/sd/app/", folder "v1" and an entry r1 → a.png give
            // "/sd/app/v1/a.png".
            String imgFilePath = defaultPath + videoBean.getSaveFolder() + File.separator;
            // The mapping JSON pairs each resource id with a relative file path, and each id
            // becomes a parameter key that holds that file.
            JSONObject resources = new JSONObject(videoBean.getIdMappingNamePath());
            Iterator<?> iterator = resources.keys();
            while (iterator.hasNext()) {
                String resourceId = iterator.next().toString();
                String resPath = imgFilePath + resources.getString(resourceId);
                param.put(resourceId, new File(resPath));
            }
            // id is sent only for a positive old id, so an old id of 0 leaves it out.
            if (videoBean.getOldId() > 0) {
                param.put("id", videoBean.getOldId());
            }
            param.put("data", videoBean.getCmdJson());
            param.put("created_at", videoBean.getCreated_at());
            param.put("updated_at", videoBean.getUpdated_at());
            param.put("title", videoBean.getTitle());
            param.put("cover", new File(videoBean.getCover_path_intact()));
            param.put("screen_put", videoBean.getScreen_put());
            param.put("time", videoBean.getTime());
            param.put("type", videoBean.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is added after the try block so it is present even when the JSON step fails.
        HttpHelper.addTokenToObjectMap(param);
        return param;
    }

    public static Map<String, String> deviceParams(UbDevice dv) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        // device_name is the only key this adds beyond what deviceMacParams sends.
        stringStringMap.put("mac", dv.getPenMac());
        stringStringMap.put("uban_name", dv.getUbName());
        stringStringMap.put("device_name", dv.getName());
        return stringStringMap;
    }


    public static Map<String, String> deviceMacParams(UbDevice dv) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("mac", dv.getPenMac());
        stringStringMap.put("uban_name", dv.getUbName());
        return stringStringMap;
    }

    public static Map<String, String> penParams(UbPen dv) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        // Reads the pen's public mac and uban_name fields directly.
        stringStringMap.put("mac", dv.mac);
        stringStringMap.put("uban_name", dv.uban_name);
        return stringStringMap;
    }

    public static Map<String, String> deviceVersionParams(UbDevice dv) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("mac", dv.getPenMac());
        stringStringMap.put("uban_name", dv.getUbName());
        // Sends an empty string instead of null when fwVersion is null or empty.
        stringStringMap.put("version", TextUtils.isEmpty(dv.fwVersion) ? "" : dv.fwVersion);
        return stringStringMap;
    }

    public static Map<String, String> linkParams(String longLink) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("link", longLink);
        // prefixes is a fixed "n" sent with every link request.
        stringStringMap.put("prefixes", "n");
        return stringStringMap;
    }

    public static Map<String, String> idParams(long id) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        // Ids of zero or less are left out, so idParams(0) sends only the token; a positive id
        // goes out as decimal text.
        if (id > 0) {
            stringStringMap.put("id", String.valueOf(id));
        }
        return stringStringMap;
    }


    public static Map<String, String> statusParams(String id, int status) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("id", id);
        // The status becomes text by concatenation, so 1 is sent as "1".
        stringStringMap.put("status", "" + status);
        return stringStringMap;
    }

    public static Map<String, String> idOnlyParams(String id) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("id", id);
        return stringStringMap;
    }

    public static Map<String, String> aliasParams(String alias) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("alias", alias);
        return stringStringMap;
    }

    /**
     * Builds the same token-and-alias map as aliasParams and aliasPlainParams.
     */
    public static Map<String, String> aliasOnlyParams(String alias) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("alias", alias);
        return stringStringMap;
    }

    public static Map<String, String> aliasPlainParams(String alias) {
        Map<String, String> stringStringMap = new HashMap<>();
        HttpHelper.addTokenToStringMap(stringStringMap);
        stringStringMap.put("alias", alias);
        return stringStringMap;
    }
}
