/*
 * Reports URLs through UrlReporter under the fixed endpoint key "wh.cq".
 */
package com.qihoo.haosou._public.f;

public class WhCqReporter extends UrlReporter {

	@Override
	public String getEndpoint() {
		return "wh.cq";
	}
}
