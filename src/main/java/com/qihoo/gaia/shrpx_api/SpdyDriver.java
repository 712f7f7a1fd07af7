package com.qihoo.gaia.shrpx_api;

/**
 * 该类提供native方法，完成代理初始化、设置黑名单，设置webp等功能
 */
public class SpdyDriver {
    /**
     * 初始化代理
     * 
     * @param ip				监听ip(一般为"127.0.0.1")
     * @param port				监听端口
     * @param frontEndServer	spdy连接的服务器
     * @param frontEndPort		spdy连接服务器的端口(http时为80; https为443)
     * @param userSource		打标的类型
     * @param webpFlag			webp标志
     */
    public native void initProxy(String ip, String port, String frontEndServer, String frontEndPort,
                          String userSource, int webpFlag);

    /**
     * 设置黑名单域名
     * @param url:  需要添加的域名
     */
    public native void addBlackList(String url);

    /**
     * 设置Webp质量
     * @param quality ： 质量
     */
    public native void setWebpQuality(String quality);

    /**
     * 设置firstfrom ： 由应用传递过去
     * @param firstfrom ： 需要添加的标识
     */
    public native void setUserSource(String firstfrom);

    /**
     * 获取流量统计
     * long[0] = SPDY流量
     * long[1] = HTTP流量
     */
    public native long[] getFlowStats();
    /**
     * ProxyManager.setMid forwards its argument here unchanged, without checking that initProxy
     * has run.
     */
    public native void setMid(String mid);
}
