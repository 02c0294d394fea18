/*
 * Inherits all members from T_ and declares none of its own.
 */
package com.talvovex.slark.common.texts.model;

import com.talvovex.slark.common.t.model.T_;

public class T_id extends T_ {
}
