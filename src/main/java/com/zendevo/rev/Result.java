package com.zendevo.rev;

/** The server's answer to a camera request: result 1 for success. */
public class Result {
    private int result;

    public int getResult() {
        return result;
    }
}
