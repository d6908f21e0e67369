/*
 * Reports an operation's outcome as an error flag, a description string and an error code, with
 * one constant per known error kind.
 */
package com.selvebex.pregnantassistant.date;

/**
 * 用于返回操作结果
 */
public class YmtcResultData {
	/**
	 * The codes run consecutively from 87513 to 87517; error_type is not checked against them, so
	 * any int can be stored.
	 */
	public static final int ERROR_EMPTY = 87513; // 提交时输入为空
	public static final int ERROR_INPUT = 87514;// 内容不符合规定
	public static final int ERROR_AUTHORIZED = 87515; // 没有经过授权 或者 被禁言
	public static final int ERROR_SPAM = 87516; // 是否重复提交， 操作过于频繁
	public static final int ERROR_UNKNOW = 87517; // 未知错误
	private String resultString; // 操作结果描述
	private boolean isError; // 是否出错
	private int error_type; // 出错的类型

	/**
	 * Leaves isError false, resultString null and error_type 0.
	 */
	public YmtcResultData() {
	};

	public YmtcResultData(boolean isError, String resultString, int error_type) {
		this.isError = isError;
		this.resultString = resultString;
		this.error_type = error_type;
	}

	public int getError_type() {
		return error_type;
	}

	public void setError_type(int error_type) {
		this.error_type = error_type;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}
}
