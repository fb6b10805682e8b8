// Stand-in for the Facebook SDK's share result.
package com.facebook.i0;

public class a_2 {
}
