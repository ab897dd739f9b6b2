// Stand-in for the Facebook SDK ShareContent.
package com.facebook.share.model;

public abstract class ShareContent {
}
