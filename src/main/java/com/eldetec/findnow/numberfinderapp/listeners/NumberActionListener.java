package com.eldetec.findnow.numberfinderapp.listeners;

/**
 * Actions on a contact's number row: the row itself (onNumberClick), sms (onSmsClick), pin
 * (onPinClick) and block (onBlockClick), each with the row's position.
 */
public interface NumberActionListener {

    void onNumberClick(int position);

    void onSmsClick(int position);

    void onPinClick(int position);

    void onBlockClick(int position);
}
