/*
 * Joins an XML pull parser with attribute access, adding namespace lookup by index and close.
 */
package com.lannera.content;

import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

public interface XmlResourceParser extends XmlPullParser, AttributeSet {
    String getAttributeNamespace(int index);
    void close();
}
