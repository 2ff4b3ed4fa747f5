/*
 * Plain data holder for a typed message: an int type plus a nested MsgContentBean carrying title,
 * content, time, carno and imei strings, all read and written only through getters and setters.
 */
package com.pellerex.zoobii.entity;

public class DefineMessageBean {


    /**
     * Zero until setType is called; this class attaches no meaning to any particular value.
     */
    private int type;
    private MsgContentBean msg_content;

    public MsgContentBean getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(MsgContentBean msg_content) {
        this.msg_content = msg_content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Declared static so it can be built without an enclosing DefineMessageBean; every field stays
     * null until its setter runs.
     */
    public static class MsgContentBean {

        private String carno;
        private String msg_title;
        private String msg_content;
        private String time;
        private String imei;


        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getMsg_content() {
            return msg_content;
        }

        public void setMsg_content(String msg_content) {
            this.msg_content = msg_content;
        }

        public String getCarno() {
            return carno;
        }

        public void setCarno(String carno) {
            this.carno = carno;
        }

        public String getMsg_title() {
            return msg_title;
        }

        public void setMsg_title(String msg_title) {
            this.msg_title = msg_title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }
}
