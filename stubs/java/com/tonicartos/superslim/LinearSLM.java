// Stand-in for superslim's linear section layout: only its id is used.
package com.tonicartos.superslim;

public class LinearSLM {

    public static int ID = 1;
}
