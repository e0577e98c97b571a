/*
 * Lists eight fixed kinds of item, one constant per kind, for code to switch on.
 */
package com.norneno.data.dto.leftmenu;

import java.io.Serializable;

public enum TYPE_ITEM implements Serializable {
    HEADER,
    MENU,
    SALE,
    REVIEWS,
    NOTIFICATION,
    ORDER_HISTORY,
    BASKET,
    ABOUT
}
