package com.qihoo.gaia.bean;

/**
 * Channel configuration read from the asset haosou_channel_config.js.
 */
public class ChannelHeader {

}
