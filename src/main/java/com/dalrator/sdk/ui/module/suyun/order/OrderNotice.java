/*
 * Splits a newline-separated notice text into OrderNotice items, each "date;message" line giving
 * one item.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderNotice implements Serializable {
    private static final long serialVersionUID = 1L;

    public static List getOrderNotices(String notices) {
        List orderNotices = new ArrayList();
        // Null, empty or the literal text "null" yields an empty list.
        if (null == notices || notices.equals("") || notices.equals("null"))
            ;
        else {
            String[] messages = notices.split("\\n");
            for (String message : messages) {
                OrderNotice orderNotice = new OrderNotice();
                // Full-width semicolons become ASCII so either separator splits the line.
                String noticeStr = message.replaceAll("；", ";");
                String[] separetorStr = noticeStr.split(";");
                // Only exactly two parts fill the fields: "d;m" gives date "d" and message "m",
                // while "a;b;c" or a line without a separator is still added with both fields
                // null.
                if (2 == separetorStr.length) {
                    orderNotice.noticeMessage = separetorStr[1];
                    orderNotice.dateStr = separetorStr[0];
                }
                orderNotices.add(orderNotice);
            }
        }
        return orderNotices;
    }

    public String noticeMessage;
    public String dateStr;
}
