package com.lanneto.user.net.bean;

/**
 * Answer of api/sendSmsCode; only BaseBean's members are read.
 */
public class SmsBean extends BaseBean {
}
