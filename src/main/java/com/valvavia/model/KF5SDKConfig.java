/*
 * Acts as the SDK's entry point. init stores the help address and a UserInfo holding the email,
 * password and app id in the application object, and clears the base string. The start methods
 * then open the SDK screens. Those screens read what init stores: without it the feedback list
 * finds no stored user and loads nothing. Calling init again with new credentials makes that list
 * log in afresh before loading.
 */
package com.valvavia.model;

import android.content.Context;
import android.content.Intent;

import com.valvavia.app.KF5Application;
import com.valvavia.kf5sdk.FeedBackActivity;
import com.valvavia.kf5sdk.HelpCenterActivity;
import com.valvavia.kf5sdk.HelpCenterTypeActivity;
import com.valvavia.kf5sdk.HelpCenterTypeChildActivity;
import com.valvavia.kf5sdk.LookFeedBackActivity;

/**
 * KF5 SDK 入口
 */
public enum KF5SDKConfig {
    /**
     * The enum's only constant, so all callers share one instance.
     */
    INSTANCE;

    /**
     * 初始化
     *
     * @param helpAddress 帮助中心地址
     * @param email       邮箱
     * @param password    密码
     * @param app_id      APPID
     */
    public void init(String helpAddress, String email, String password, String app_id) {
        UserInfo person = new UserInfo();
        person.setApp_id(app_id);
        person.setEmail(email);
        person.setPassword(password);
        person.setHelpAddress(helpAddress);
        KF5Application.getInstance().setPerson(person);
        KF5Application.getInstance().setHelpAddress(helpAddress);
        // An empty base string is exactly what LookFeedBackActivity checks to decide that it must
        // log in before loading.
        KF5Application.getInstance().setBaseString("");
    }

    /**
     * 打开自助服务中心界面
     *
     * @param context            上下文对象
     * @param help_center_action 将要启动的是那个界面
     */
    public void startHelpCenterActivity(Context context, int help_center_action) {
        // Codes 0 and 1 both open HelpCenterActivity, 2 opens HelpCenterTypeActivity and 3 opens
        // HelpCenterTypeChildActivity. Any other value starts nothing.
        switch (help_center_action) {
            case 0:
                // 创建Intent
                Intent intent = new Intent(context, HelpCenterActivity.class);
                context.startActivity(intent);// 启动自助中心
                break;
            case 1:
                context.startActivity(new Intent(context, HelpCenterActivity.class));
                break;
            case 2:
                context.startActivity(new Intent(context, HelpCenterTypeActivity.class));
                break;
            case 3:
                context.startActivity(new Intent(context, HelpCenterTypeChildActivity.class));
                break;
        }
    }

    /**
     * 打开意见反馈界面
     *
     * @param context 上下文对象
     */
    public void startFeedBackActivity(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开意见反馈列表界面
     */
    public void startFeedBackListActivity(Context context) {
        // Opens the list screen, which logs in first whenever the base string is empty.
        context.startActivity(new Intent(context, LookFeedBackActivity.class));
    }

    /**
     * 设置是否打印日志阐述（true为打印，false不打印）
     *
     * @param isPrint
     */
    public void setPrintLog(boolean isPrint) {
        KF5Application.getInstance().setPrintLog(isPrint);
    }
}
