/*
 * Plain getter and setter for each status field. An unset errno stays 0 and an unset endstate
 * stays false, which reads as success with more pages to come.
 */
package com.qihoo.gaia.bean;

/**
 * Common part of the feed API's JSON answers: the error number (0 means success) and whether
 * the last page was reached.
 */
public class BaseBean {
	private int errno;
	private boolean endstate;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public boolean isEndstate() {
		return endstate;
	}

	public void setEndstate(boolean endstate) {
		this.endstate = endstate;
	}

}
