/*
 * Card credential; getDisplayName returns the card name field.
 */
package com.cn.telbetec.denglu.entity;

public class BankAccount extends BaseCredential {
    public String cardName;
    public String cardNumber;
    public String password;

    @Override
    public String getDisplayName() {
        return cardName;
    }
}
