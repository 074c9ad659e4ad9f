/*
 * Receives a chosen menu item's name, e.g. DialogPremium's BUY report.
 */
package com.eldezo.rainsoundsmaker.model;

public interface IMenuListener {
    void doOnMenuPressed(String menuName);
}
