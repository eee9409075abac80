// Stand-in for the Facebook SDK's share callback type (FacebookCallback), as ThemeDetailActivity.ShareCallback implements it.
package com.facebook;

public interface f<T> {
}
