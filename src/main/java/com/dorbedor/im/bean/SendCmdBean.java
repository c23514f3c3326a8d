/*
 * Request bean that gets a new message id when constructed; params is public, so it can be set
 * directly or through setParams.
 */
package com.dorbedor.im.bean;

import com.dorbedor.im.util.MsgUtils;

import java.util.Map;

/**
 * 发送自定义命令的参数bean，params 即发送的内容
 */
public class SendCmdBean extends BaseReqBean {
    public SendCmdBean() {
        setMsgId(MsgUtils.getUUID());
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> params;
}
