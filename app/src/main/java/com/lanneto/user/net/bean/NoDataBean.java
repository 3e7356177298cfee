/*
 * Adds nothing beyond BaseBean.
 */
package com.lanneto.user.net.bean;

public class NoDataBean extends BaseBean {
}
