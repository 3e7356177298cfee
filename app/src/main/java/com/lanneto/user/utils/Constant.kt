/*
 * Shared SPUtils keys and the page size, plus mutable top-level strings that start empty and lists
 * that start null. AppUtils reads TOKEN_KEY for login state and the two agreement addresses when
 * their links are clicked.
 */
package com.lanneto.user.utils

import com.lanneto.user.net.bean.HomeBean

const val PAGE_SIZE = 15

/**
 * 网络请求Token
 */
const val TOKEN_KEY = "tokenKey"

/**
 * 是否同意隐私政策
 */
const val AGREE_YINSI = "agreeYinSi"

const val DEBUG_ENV = "debugEnv"

/**
 * 用户协议地址
 */
var USER_XIE_YI: String = ""

/**
 * 隐私政策地址
 */
var YIN_SI_POLICY: String = ""

/**
 * 公司电话
 */
var COMPANY_TEL: String = ""

/**
 * 公司微信
 */
var COMPANY_WECHAT: String = ""

/**
 * 主页搜索提示语
 */
var HOME_SEARCH_HINT: String = ""

/**
 * 主页搜索跳转地址
 */
var HOME_SEARCH_URL: String = ""

var indexChatPage: List<HomeBean.DataBean.IndexChatPage>? = null

var userPage: List<HomeBean.DataBean.UserPageBean>? = null

/**
 * 商务合作
 */
var PHONE_NUMBER: String = ""

/**
 * 联系我们
 */
var CONTACT_US: String = ""

/**
 * 关于我们
 */
var ABOUT_US: String = ""
