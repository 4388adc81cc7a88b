/*
 * Two actions a caller can take: execute, or cancel.
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

public interface SettingService {
	void execute();
	void cancel();
}
