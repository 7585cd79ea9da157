// Stand-in for the Facebook SDK share model (not served here): the content a ShareDialog takes.
package com.facebook.share.model;

public abstract class ShareContent {
}
