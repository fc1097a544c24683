/*
 * Identifies each account window; WindowManager compares these ids to find or reuse windows in its
 * stack.
 */
package com.obterex.sdk.account.views;

public enum WindowId {
  MainLogin,
  MobileLogin, // 手机号密码登录
  MobileRegister, // 手机注册
  MobileSetPassword, // 注册后设置登录密码
  EmailLogin,
  EmailRegister,
  ResetPassword,
  ChangePassword,
  UserCenter,
  DDUserCenter, // 点点用户中心
  PhoneVerifyCode, // 验证码窗口
  BindIdCardVertical,
  BindPhone
}
