// Stand-in for the Facebook SDK's share result type (Sharer.Result), as ThemeDetailActivity.ShareCallback names it.
package com.facebook.share;

public class a$a {
}
