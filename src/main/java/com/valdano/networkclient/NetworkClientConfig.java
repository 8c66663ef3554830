package com.valdano.networkclient;

/**
 * Environment of the network client: 1 production, 2 stage, 3 UAT.
 */
public class NetworkClientConfig {

    public static int environmentType = 1;
}
