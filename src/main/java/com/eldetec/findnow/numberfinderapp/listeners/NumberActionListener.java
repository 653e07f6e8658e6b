package com.eldetec.findnow.numberfinderapp.listeners;

/**
 * Actions on a contact's number row: the row itself (onHide), sms (onCollapse), pin (onExpand)
 * and block (onShow), each with the row's position.
 */
public interface NumberActionListener {

    void onHide(int position);

    void onCollapse(int position);

    void onExpand(int position);

    void onShow(int position);
}
