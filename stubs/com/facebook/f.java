// Stand-in for the Facebook SDK's share callback type (FacebookCallback), as ThemeDetailActivity$2 implements it.
package com.facebook;

public interface f<T> {
}
