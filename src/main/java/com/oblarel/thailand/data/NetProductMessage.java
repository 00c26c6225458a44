/*
 * Reply to an order check: whether payment is needed, a message type and text, and the order and
 * city ids used to open the order page.
 */
package com.oblarel.thailand.data;

public class NetProductMessage {
    public boolean needsPayment;
    public int messageType;
    public String messageText;
    public long orderId;
    public long cityId;
}
