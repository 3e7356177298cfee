/*
 * Adds no fields of its own; everything it carries comes from BaseBean.
 */
package com.lanneto.user.net.bean;

public class ForgetPasswordBean extends BaseBean {
}
