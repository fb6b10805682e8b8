// Stand-in for the Facebook SDK's result callback: a() on cancel, b(result) on success, c(error).
package com.facebook;

public interface f_2<T> {
	void a();

	void b(T result);

	void c(i error);
}
