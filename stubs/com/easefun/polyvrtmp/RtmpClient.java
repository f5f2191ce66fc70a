package com.easefun.polyvrtmp;

/**
 * Stand-in for the old RTMP client, the type of the deprecated setClient: see README.
 */
public class RtmpClient {
}
