/*
 * Stand-in for a class of an outside dialog library that reaches this app only under a shrunk
 * name, served by no registry. It holds just the static int that LockPackageActivity sets.
 */
package com.kongzue.dialog.a;

public class a_2 {
    public static int d;
}
