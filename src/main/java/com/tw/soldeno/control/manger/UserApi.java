/*
 * Declares the account, profile, history, feedback, version and training-data operations the app
 * can request. Every method returns void, so each outcome reaches the caller only through the
 * RequestCallback's single BaseResult. Most methods also take an Android Context.
 * updateHeadPortrait, getUserPic and uploadTestData take none. Two operations upload a head
 * portrait: one takes a user id and a head string, the other a PatientHeadInfo.
 */
package com.tw.soldeno.control.manger;

import android.content.Context;

import com.tw.soldeno.model.PatientHeadInfo;

import java.io.File;
import java.util.List;

public interface UserApi {

    //登陆
    void login(Context context, String userName, String password,RequestCallback callback);

    //登出
    void logout(Context context, String userId, String token,RequestCallback callback);

    //注册验证码
    void getRegisterSmsCode(Context context, String mobile,RequestCallback callback);

    //忘记密码验证码
    void getFindPwdSmsCode(Context context, String mobile,RequestCallback callback);

    //用户注册
    void registerUser(Context context, String mobile, String pwd, String authCode,RequestCallback callback);

    //用户找回密码
    void findUserPwd(Context context, String mobile, String authCode, String pwd,RequestCallback callback);

    //用户重置密码
    void resetUserPwd(Context context, String userId, String oldPwd, String newPwd,RequestCallback callback);

    //获取用户信息
    void getPatientInfo(Context context, String userId,RequestCallback callback);

    //更新用户信息
    void updatePatientInfo(Context context, String userId,String userName,String gender,String district,String birthday,String illLeg,RequestCallback callback);

    //上传头像
    void updateHeadPortrait(String userId,String head,RequestCallback callback);

    //上传头像
    void uploadHeadPortrait(Context context,PatientHeadInfo info,RequestCallback callback);
    //获取历史记录
    void getHisToryData(Context context, int pageNum, int pageSize, RequestCallback callback);
    //删除历史记录
    void deleteHisToryData(Context context, List<String> idList, RequestCallback callback);

    //上传支持文件
    void uploadUserAvatar(Context context, String userId, File file, String fileName, RequestCallback callback);

    //用户反馈
    void userFeedBack(Context context, String userId, String contact, String problem, String type, RequestCallback callback);

    //查询版本
    void checkAppVersion(Context context, String version, RequestCallback callback);

    //图片保存本地
    void getUserPic(String token, String type, RequestCallback callback);

    /**
     * Uploads one walk-training record. Acceleration and speed are floats and stepNum is an int.
     * Every other measurement, such as gyroscope, electricity and hipFlection, is passed as a
     * preformatted String, so callers must format those values themselves.
     */
    void uploadWalkTrainData(Context context, String id, float acceleration,
                             String beginTime, String electricity, String endTime,
                             String gyroscope, String ill_relyhippart, String loginId,
                             String mode, float speed, int stepNum,
                             String strideFrequency, String hipFlection, RequestCallback callback);

    /**
     * Unlike uploadWalkTrainData, speed here is a String and the time is a single long createTime
     * rather than begin and end strings.
     */
    void uploadTestData(String userId, String mode, long createTime,
                        int stepNum, String speed, String strideFrequency, String ill_relyhippart, RequestCallback callback);
}
