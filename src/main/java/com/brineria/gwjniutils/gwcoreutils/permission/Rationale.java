/*
 * Two actions a caller can take: resume, or cancel.
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

public interface Rationale {
	void resume();
	void cancel();
}
