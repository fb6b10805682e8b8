// Stand-in for the Facebook SDK's share content.
package com.facebook.i0.c;

public abstract class d_2 {
}
