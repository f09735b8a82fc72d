/*
 * Caches one row's TextView and CheckBox, both null until assigned.
 */
package com.tutk.datatype;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    public TextView tv=null;
    public CheckBox cb=null;
}
