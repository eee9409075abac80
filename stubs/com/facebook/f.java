// Stand-in for the Facebook SDK's share callback type (FacebookCallback), as ThemeDetailActivity$2 calls it.
package com.facebook;

public interface f<T> {
    void a();

    void a(Object result);
}
