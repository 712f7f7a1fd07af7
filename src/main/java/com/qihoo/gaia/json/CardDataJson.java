/*
 * Plain holder for one card record: an id, a type that starts as the empty string, an online flag
 * kept as a raw int rather than a boolean, and an untyped data payload that callers must cast
 * themselves.
 */
package com.qihoo.gaia.json;

public class CardDataJson {
	/**
	 * 卡片的唯一标记
	 */
	private String cardid;
	private String type = "";
	private int is_online;
	/**
	 * 具体的数据
	 */
	private Object data;

	public CardDataJson() {

	}

	public String getCardId() {
		return cardid;
	}

	public void setCardId(String cardId) {
		this.cardid = cardId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOnline(int is_online) {
		this.is_online = is_online;
	}

	public int isOnline() {
		return is_online;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

}
