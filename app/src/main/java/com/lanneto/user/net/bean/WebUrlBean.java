/*
 * Plain holder of token and device strings.
 */
package com.lanneto.user.net.bean;

public class WebUrlBean {
    public String token;
    public String device;
}
