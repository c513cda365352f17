/*
 * Contract for two debug-log overloads, with and without a throwable.
 */
package com.calvalin.illico.player;

interface ILogUtils {

    int d(String pClass, String pMsg);

    int d(String pClass, String pMsg, Throwable pT);
}
