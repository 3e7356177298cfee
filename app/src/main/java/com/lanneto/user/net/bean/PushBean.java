/*
 * Holds go_type, data_id, h5_url and unread_num as strings, plus an optional NExtras object.
 */
package com.lanneto.user.net.bean;

public class PushBean {

    public String go_type;
    public String data_id;
    public String h5_url;
    public String unread_num;

    public NExtras n_extras;

    /**
     * Inner, non-static class; its unread_num and go_type are ints, while the outer fields of the
     * same names are strings.
     */
    public class NExtras {
        public String order_id;
        public int unread_num;
        public int go_type;
    }
}
