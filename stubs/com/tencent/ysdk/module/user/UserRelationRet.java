package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's friend relation answer, which the stand-in never gives.
 */
public class UserRelationRet {
}
