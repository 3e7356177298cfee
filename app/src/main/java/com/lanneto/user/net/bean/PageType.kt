package com.lanneto.user.net.bean

/**
 * Each page is paired with the string key held in value.
 */
enum class PageType(val value: String) {
    LOGIN("login"), //登录页
    REGISTER("register"), //注册页
    USER("user"), //个人中心
    ASK_LIST("askList"), //提问列表
    ASK_DETAILS("askDetails"), //提问详情
    CHAT_LIST("chatList"), //专家列表
    CHAT_DETAILS("chatDetails"), //聊天详情
    CHAT_PAY("chatPay"), //开通聊天服务页
}
