/*
 * Hot words response holder: a status code, an error message and a list of result strings.
 */
package com.qihoo.gaia.json;

import java.util.ArrayList;

public class HotWordsJson {
	public int status;
	public String errmsg;
	public ArrayList<String> result;
}
