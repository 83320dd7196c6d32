/*
 * Carries a result code and an error text, plus a Login whose four text fields (sid, lockpassword,
 * lockpasswordstatus, email) are read through getters. The lock status is text, not a boolean.
 */
package com.elvavik.icareall.rev;

/** The login's reply (member/login): the session and the app lock. */
public class LoginRev {
	private int result;
	private String error;
	private LoginRev.Login data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public LoginRev.Login getData() {
		return data;
	}

	public static class Login {
		private String sid;
		private String lockpassword;
		private String lockpasswordstatus;
		private String email;

		public String getSid() {
			return sid;
		}

		public String getLockpassword() {
			return lockpassword;
		}

		public String getLockpasswordstatus() {
			return lockpasswordstatus;
		}

		public String getEmail() {
			return email;
		}
	}
}
