// Stand-in for the Facebook SDK's photo share content, built with t.b_2.
package com.facebook.i0.c;

public class t extends d_2 {
	public final s photo;

	private t(s photo) {
		this.photo = photo;
	}

	public static class b_2 {
		private s photo;

		public b_2 o(s photo) {
			this.photo = photo;
			return this;
		}

		public t q() {
			return new t(photo);
		}
	}
}
