// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
