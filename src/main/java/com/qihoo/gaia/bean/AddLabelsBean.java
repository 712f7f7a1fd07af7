package com.qihoo.gaia.bean;

/**
 * The user's added labels; the answer has the same form as GuideLabelBean.
 */
public class AddLabelsBean extends GuideLabelBean {

}
