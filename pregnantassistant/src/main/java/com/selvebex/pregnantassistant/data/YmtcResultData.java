/*
 * Plain holder for the outcome of an operation: an error flag, a result string and an error code
 * that callers can compare with the constants below. The flag and the code are set independently,
 * and nothing checks that they agree.
 */
package com.selvebex.pregnantassistant.data;

public class YmtcResultData {

	/**
	 * Error codes for error_type. The default constructor leaves error_type at 0, which matches
	 * none of them.
	 */
	public static final int ERROR_EMPTY = 87513;
	public static final int ERROR_INPUT = 87514;
	public static final int ERROR_AUTHORIZED = 87515;
	public static final int ERROR_SPAM = 87516;
	public static final int ERROR_UNKNOW = 87517;

	private boolean isError;
	private String resultString;
	private int error_type;

	public YmtcResultData() {
	}

	public YmtcResultData(boolean isError, String resultString, int error_type) {
		super();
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
